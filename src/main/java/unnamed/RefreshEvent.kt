package unnamed

/** Asks the trips screen to reload (posted on the bus by AppNotifier after a trip change). */
class RefreshEvent
