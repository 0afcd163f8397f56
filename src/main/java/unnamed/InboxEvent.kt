package unnamed

import java.io.Serializable

/** A message of the notifications inbox. */
class InboxEvent : Serializable {
    var _id: String? = null
    var contentId: String? = null
    var subject: String? = null
    var detail: String? = null
    var createdDate: String? = null
    var isRead: Boolean = false
}
