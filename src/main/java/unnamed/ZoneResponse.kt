package unnamed

import java.io.Serializable

/** Marketplace setting of the driver's area: the zones it offers. */
class ZoneResponse : Serializable {
    var zones: Zones? = null

    class Zones : Serializable {
        var value: ArrayList<ZoneInfo>? = null
    }
}
