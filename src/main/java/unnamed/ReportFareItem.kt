package unnamed

/** One ticket (completed booking) of the fare detail report, with its fare break-down. */
class ReportFareItem {
    var bookId: String? = null
    var completedTime: String? = null
    var currencyISO: String? = null
    var transactionStatus: String? = null
    var canceller: String? = null
    var promoCustomerType: String = ""
    var shortTrip: Boolean = false
    var fare: Double = 0.0
    var partnerCommission: Double = 0.0
    var promoAmount: Double = 0.0
    var total: Double = 0.0
    var heavyTraffic: Double = 0.0
    var airportSurcharge: Double = 0.0
    var netEarning: Double = 0.0
    var ridePayment: Double = 0.0
    var grossEarning: Double = 0.0
    var tax: Double = 0.0
    var subTotal: Double = 0.0
    var tipAfterCompleted: Double = 0.0
    var transactionFee: Double = 0.0
    var driverDeduction: Double = 0.0
    var techFee: Double = 0.0
    var meetDriverFee: Double = 0.0
    var tip: Double = 0.0
    var tollFee: Double = 0.0
}
