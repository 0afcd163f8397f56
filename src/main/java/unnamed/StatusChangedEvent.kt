package unnamed

/** Bus event: the driver status changed. */
class StatusChangedEvent
