package unnamed

/** A booking was edited ("editBooking"): by whom, and the changed booking details (dt). */
class EditBookingEvent {
    var info: EditBookingInfo? = null

    class EditBookingInfo {
        var bookId: String? = null
        var editFrom: String? = null
        var psgFirstName: String? = null
        var pickup: BookingLocation? = null
        var time: BookingTime? = null
        var intercityInfo: IntercityInfo? = null
        var dt: Book? = null
    }
}
