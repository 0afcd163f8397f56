package unnamed

/** An intercity trip was assigned or taken away (posted on the bus by AppNotifier). */
class TripEvent
