package unnamed

/** A flight update of a booking ("flightNotification"). */
class FlightEvent {
    var bookId: String? = null
    var airline: String? = null
    var eventcode: String? = null
    var long_desc: String? = null
}
