package unnamed

import java.io.Serializable

/** Time part of a booking in a push: its pickup time. */
class BookingTime : Serializable {
    var pickUpTime: String? = null
}
