package unnamed

/** The unread count after a new inbox message (posted on the bus by AppNotifier). */
class BadgeCountEvent(val count: Int)
