package unnamed

/** Answer of the referral earning report: one page of bookings and the totals. */
class ReferralReportResponse : BaseResponse() {
    var response: Report? = null

    class Report {
        var ticket: List<ReferralReport>? = null
        var total: ReferralTotal? = null
    }
}
