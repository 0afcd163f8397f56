package unnamed

import java.io.Serializable

/** One booking row of the referral earning report. */
class ReferralReport : Serializable {
    var bookingId: String? = null
    var date: String? = null
    var customerName: String? = null
    var currencyISO: String? = null
    var subTotalAfterPromotion: Double = 0.0
    var referralEarning: Double = 0.0
    /** "percent" or "amount". */
    var referralType: String? = null
    var referralPercent: Double = 0.0
    var isReferralMaxAmount: Boolean? = null
    var referralMaxAmount: Double = 0.0
}
