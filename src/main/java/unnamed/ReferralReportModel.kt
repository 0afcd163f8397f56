package unnamed

import java.io.Serializable

/** The referral report request: whose report, the period, the page (start, number) and the currency. */
data class ReferralReportModel(
    var fleetId: String? = null,
    var code: String? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var start: Int? = null,
    var number: Int? = null,
    var currency: String? = null
) : Serializable
