package unnamed

/** A new inbox message arrived (posted on the bus by AppNotifier; NotificationListFragment adds it on top). */
class NewInboxEvent(val notification: InboxEvent)
