package unnamed

import java.io.Serializable

/** Intercity part of a booking: the zones of its route. */
class IntercityInfo : Serializable {
    var routeFromZone: String? = null
    var routeToZone: String? = null
}
