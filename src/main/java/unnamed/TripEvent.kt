package unnamed

/** Bus event: a trip changed, so the earnings card reloads. */
class TripEvent
