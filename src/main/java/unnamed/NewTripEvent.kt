package unnamed

/** Bus event: a new marketplace trip was pushed to the driver. */
class NewTripEvent(val book: Book)
