package unnamed

/**
 * Bus event: the bookings of My trips are asked for again. The screens that accept or start a booking post it as
 * BookListRefreshEvent (the first commit names it both ways), so the two names are one class.
 */
typealias BookingsRequestEvent = BookListRefreshEvent
