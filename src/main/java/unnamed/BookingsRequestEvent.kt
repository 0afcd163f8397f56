package unnamed

/** Bus event: the bookings of My trips are asked for again. */
class BookingsRequestEvent
