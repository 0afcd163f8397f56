package unnamed

import java.io.Serializable

/**
 * A promotional banner: how long it shows, where it applies, and what tapping it does (action1
 * with actionContent: a phone number, a web address, a mail address or an inbox link).
 */
class Banner : Serializable {
    var duration: Int = 0
    var apply: Apply? = null
    var action1: Action? = null
    var actionContent: String? = null
    var image: String? = null

    enum class Apply { HOME, OTHER }

    enum class Action { PHONE, WEB_SITE, MAIL_TO, REFERRAL }
}
