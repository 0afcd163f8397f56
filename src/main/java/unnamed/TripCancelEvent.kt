package unnamed

/** An intercity trip was canceled (by timeout or by the operator). */
class TripCancelEvent {
    var trip: Trip? = null
}
