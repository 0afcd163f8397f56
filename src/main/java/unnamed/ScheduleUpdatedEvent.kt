package unnamed

/** A booking was added to one of the driver's scheduled trips (posted on the bus by AppNotifier). */
class ScheduleUpdatedEvent(val book: Book)
