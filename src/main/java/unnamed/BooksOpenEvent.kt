package unnamed

/** Posted on the bus right before the booking screen is opened from a trip offer. */
class BooksOpenEvent
