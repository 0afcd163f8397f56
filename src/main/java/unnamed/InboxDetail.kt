package unnamed

/** Content of one inbox message (InboxContent object): its subject, date and HTML body. */
class InboxDetail {
    var subject: String? = null
    var createdDate: String? = null
    var inboxContent: String? = null
}
