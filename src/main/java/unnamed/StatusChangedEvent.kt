package unnamed

/** Bus event: the driver's stored status was rewritten (a login's operation, a reconnect's too). */
class StatusChangedEvent
