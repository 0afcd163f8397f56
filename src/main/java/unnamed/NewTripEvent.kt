package unnamed

/** A new job was pushed to the marketplace (posted on the bus by AppNotifier); the trip lists highlight it. */
class NewTripEvent(val book: Book)
