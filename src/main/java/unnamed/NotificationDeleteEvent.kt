package unnamed

/** Bus event: an inbox message was deleted from its detail screen, so the inbox list drops it. */
class NotificationDeleteEvent(val notification: InboxEvent)
