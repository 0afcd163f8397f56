package unnamed

/** Totals of the referral earning report. */
class ReferralTotal {
    var size: Int = 0
    var subTotalAfterPromotion: Double = 0.0
    var referralEarning: Double = 0.0
}
