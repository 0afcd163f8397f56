package unnamed

import java.io.Serializable

/** One referred passenger in the referral history: name and date of the first booking (null until one). */
class ReferralItem : Serializable {
    var refereeName: String? = null
    var firstBookingDate: String? = null
}
