package unnamed

/** Bus event: a trip was cancelled from My trips. */
class CancelTripEvent
