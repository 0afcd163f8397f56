package unnamed

/** Totals of the fare detail report, and which optional fee columns the fleet shows. */
class ReportFeeConfig {
    var totalReceipts: Int = 0
    var fare: Double = 0.0
    var partnerCommission: Double = 0.0
    var promoAmount: Double = 0.0
    var total: Double = 0.0
    var tipAfterCompleted: Double = 0.0
    var subTotal: Double = 0.0
    var netEarning: Double = 0.0
    var grossEarning: Double = 0.0
    var ridePayment: Double = 0.0
    var transactionFee: Double = 0.0
    var driverDeduction: Double = 0.0
    var techFee: Double = 0.0
    var airportSurcharge: Double = 0.0
    var meetDriverFee: Double = 0.0
    var tax: Double = 0.0
    var tip: Double = 0.0
    var tollFee: Double = 0.0
    var techFeeActive: Boolean? = null
    var airportActive: Boolean? = null
    var meetDriverActive: Boolean? = null
    var taxActive: Boolean? = null
    var tipActive: Boolean? = null
    var tollFeeActive: Boolean? = null
}
