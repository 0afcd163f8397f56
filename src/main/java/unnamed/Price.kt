package unnamed

import java.io.Serializable

/** An amount with its currency (ISO code and symbol), as menu items and price fields carry it. */
class Price : Serializable {
    var iso: String? = null
    var symbol: String? = null
    var value: Double = 0.0
}
