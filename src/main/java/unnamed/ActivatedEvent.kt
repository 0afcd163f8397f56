package unnamed

/** The driver's account was activated. */
class ActivatedEvent
