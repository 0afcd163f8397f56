package unnamed

import java.io.Serializable

/** The fare of one recipient (drop-off order) of a delivery. */
class PriceSummary : Serializable {
    var order: Int? = null
    var total: Double = 0.0
}
