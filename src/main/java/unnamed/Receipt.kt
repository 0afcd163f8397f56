package unnamed

import java.io.Serializable

/**
 * Ticket of a completed booking (fields the data layer reads; ReceiptDao stores it as JSON). It is
 * Serializable so it travels as the "ReceiptIntent" extra of the receipt screen.
 */
class Receipt : Serializable {
    var bookId: String? = null
    var transactionStatus: String? = null
    var canceller: String? = null
    var isPending: Boolean = false

    // What the receipt screens and the payment-completed screen read.
    var typeBooking: String? = null
    var bookFrom: String? = null
    var pricingType: Int = 0
    var completedTime: String? = null
    var timeZoneDestination: String? = null
    var pickup: String? = null
    var destination: String? = null
    var psgName: String? = null
    var passengerAvatar: String? = null
    var carTypeService: String? = null
    var promoCustomerType: String? = null
    var paymentStatus: String? = null
    var shortTripChanged: Boolean = false
    var isFounderFund: Boolean = false
    var currencyISO: String? = null
    var total: Double = 0.0
    var totalCharged: Double = 0.0
    var subTotal: Double = 0.0
    var promoAmount: Double = 0.0
    var airportSurcharge: Double = 0.0
    var meetDriverFee: Double = 0.0
    var tollFeeActive: Boolean = false
    var tollFee: Double = 0.0
    var isBookingFeeActive: Boolean = false
    var bookingFee: Double = 0.0
    var techFee: Double = 0.0
    var taxActive: Boolean = false
    var tax: Double = 0.0
    var tipActive: Boolean = false
    var tip: Double = 0.0
    /** 1 when the minimum fare was applied. */
    var isMinimum: Int = 0

    // The fare breakdown of the receipt detail screen.
    var extraDestination: List<BookingLocation>? = null
    var additionalServices: List<BookService>? = null
    var dispatchRideSharing: Boolean? = null
    var isVipPassenger: Boolean = false
    var fare: Double = 0.0
    var airportActive: Boolean = false
    var meetDriverActive: Boolean = false
    var techFeeActive: Boolean = false
    var partnerCommission: Double = 0.0
    var serviceActive: Boolean = false
    var serviceFee: Double = 0.0
    var heavyTrafficActive: Boolean = false
    var heavyTraffic: Double = 0.0
    var otherFeeActive: Boolean = false
    var otherFees: Double = 0.0
    var otherFeesDetails: String = ""
    var rushHourActive: Boolean = false
    var rushHour: Double = 0.0
    var surchargeParameter: Double = 0.0

    // What the delivery receipt reads.
    var firstRqPaymentType: Int? = null
    var creditInfo: CreditCard? = null
    var deliveryInfo: DeliveryTask? = null

    companion object {
        /** The status shown in the receipt lists: the transaction status, and who cancelled a cancelled one. */
        @JvmStatic
        fun statusText(transactionStatus: String?, canceller: String?): String =
            if (transactionStatus.equals("canceled", true) && !canceller.isNullOrEmpty()) "$transactionStatus ($canceller)"
            else transactionStatus.orEmpty()
    }
}
