package unnamed

import java.io.Serializable

/** Earnings report of a period: totals as decimal text, and the earnings by day. */
class EarningsResponse : Serializable {
    var totalRides: String? = null
    var ridePayments: String? = null
    var tip: String? = null
    var tipAfterCompleted: String? = null
    var grossEarning: String? = null
    var netEarning: String? = null
    var totalEarning: String? = null
    var totalCash: String? = null
    var driverDeduction: String? = null
    var referralEarning: String? = null
    var transactionFee: String? = null
    var statistics: List<Statistic>? = null
}
