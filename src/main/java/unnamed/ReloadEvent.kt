package unnamed

/** Asks the my-trips list to reload (posted on the bus by AppNotifier when a trip is assigned or removed). */
class ReloadEvent
