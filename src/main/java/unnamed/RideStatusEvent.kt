package unnamed

/** Bus event: the status of a ride in My trips changed (2 cancelled by the customer, 3 needs a call, 4 removed). */
class RideStatusEvent(private val status: Int) {
    fun status(): Int = status
}
