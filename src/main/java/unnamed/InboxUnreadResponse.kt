package unnamed

/**
 * Answer of the inbox notification count request: how many inbox messages are unread.
 */
class InboxUnreadResponse {
    var unread: Int = 0
}
