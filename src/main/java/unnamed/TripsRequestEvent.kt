package unnamed

/** Bus event: the trips of My trips are asked for again. */
class TripsRequestEvent
