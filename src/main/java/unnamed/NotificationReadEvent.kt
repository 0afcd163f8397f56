package unnamed

/** Bus event: an inbox message was opened and marked read. */
class NotificationReadEvent(val notification: InboxEvent)
