package unnamed

/** A booking was canceled ("cancel"): who canceled it and the booking's details. */
class CancelEvent {
    var info: CancelInfo? = null

    class CancelInfo {
        var bookId: String? = null
        var canceller: String? = null
        var onShift: Boolean? = null
        var pickup: BookingLocation? = null
        var time: BookingTime? = null
        var intercityInfo: IntercityInfo? = null
    }
}
