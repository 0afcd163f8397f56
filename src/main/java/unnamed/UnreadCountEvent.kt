package unnamed

/** Bus event: the number of unread inbox messages changed. */
class UnreadCountEvent(val count: Int)
