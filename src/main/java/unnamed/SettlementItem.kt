package unnamed

/** One settlement of the driver: the period it covers, when it was settled and the amount paid. */
class SettlementItem {
    var rangeFrom: String? = null
    var rangeTo: String? = null
    var settledDate: String? = null
    var paidAmount: Double = 0.0
}
