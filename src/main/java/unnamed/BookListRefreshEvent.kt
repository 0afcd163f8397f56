package unnamed

/** Asks the booking lists to reload. */
class BookListRefreshEvent
