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
    /** The car type image path, relative to the image base URL. */
    var vehicleImageRequest: String? = null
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

    // The payment screen's fare parameters (the ticket of the booking being completed) and what the
    // driver edits there.
    /** The lowest sub-total the fleet charges; a smaller one is raised to it. */
    var minimum: Double = 0.0
    /** The heavy-traffic fee is charged (the driver's switch). */
    var isHeavyTraffic: Boolean = false
    var dynamicSurcharge: Double = 0.0
    var promoCode: String? = null
    /** Percent of the sub-total the promo takes off; 0 for a fixed promoAmount. */
    var promoPercent: Double = 0.0
    /** Tax and tip rates, in percent of the sub-total. */
    var taxRate: Double = 0.0
    var tipRate: Double = 0.0
    /** Amounts the driver typed in over the computed tax and tip. */
    var taxEdit: Double? = null
    var tipEdit: Double? = null
    var editTax: Boolean = false
    var editTip: Boolean = false
    var editBasicFare: Boolean = false
    var editOtherFees: Boolean = false
    var subTotalEditable: Boolean = false
    var addNote: Boolean = false
    var tollFeeLimitDriverInputActive: Boolean = false
    var tollFeeDriverCanInput: Double = 0.0
    var otherFeeLimitDriverInputActive: Boolean = false
    var otherFeeDriverCanInput: Double = 0.0
    var remainingAmount: Double = 0.0
    var authAmount: Double = 0.0
    /** After an excess payment: the change given back, and the amount moved to the passenger's wallet. */
    var changedAmount: Double = 0.0
    var transferredAmount: Double = 0.0

    /** Fare, surcharge, other fees and service fee, plus the heavy-traffic fee when it is charged. */
    fun getSubTotal(heavyTraffic: Boolean, otherFees: Double, serviceFee: Double): Double =
        fare + surchargeValue + otherFees + (if (heavyTraffic) this.heavyTraffic else 0.0) + serviceFee

    /** The rush-hour surcharge: surchargeParameter percent of the fare, else the rush-hour amount. */
    val surchargeValue: Double
        get() = if (surchargeParameter > 0) CurrencyHelper.roundHalfUp(fare * surchargeParameter / 100, 2)
        else if (rushHourActive) rushHour else 0.0

    val techFeeValue: Double
        get() = if (techFeeActive) techFee else 0.0
    val getTechFeeValue: Double
        get() = techFeeValue

    /** The booking fee, charged when active and on Partner / mDispatcher bookings. */
    val getCommissionValue: Double
        get() = if (isBookingFeeActive || "Partner".equals(bookFrom, true) || "mDispatcher".equals(bookFrom, true)) bookingFee else 0.0

    private fun taxOn(subTotal: Double): Double =
        if (!taxActive) 0.0 else taxEdit ?: CurrencyHelper.roundHalfUp(subTotal * taxRate / 100, 2)

    private fun tipOn(subTotal: Double): Double =
        if (!tipActive) 0.0 else tipEdit ?: CurrencyHelper.roundHalfUp(subTotal * tipRate / 100, 2)

    private fun promoOn(subTotal: Double): Double =
        minOf(subTotal, if (promoPercent > 0) CurrencyHelper.roundHalfUp(subTotal * promoPercent / 100, 2) else promoAmount)

    val taxValueBaseOnSubTotal: Double
        get() = taxOn(subTotal)
    val tipValue: Double
        get() = tipOn(subTotal)
    val promoValueBaseOnSubTotal: Double
        get() = promoOn(subTotal)

    /**
     * The amount to collect for the given sub-total: sub-total, airport and meet-driver fees, toll
     * fee, tech fee, booking fee, tax and tip on the sub-total, less the promo; never below 0, rounded
     * as the currency is.
     */
    fun getTotal(subTotal: Double, airportActive: Boolean, tollFee: Double, precision: CurrencySettings.CurrencyPrecision?): Double {
        val sum = subTotal + (if (airportActive) airportSurcharge else 0.0) + (if (meetDriverActive) meetDriverFee else 0.0) +
            tollFee + techFeeValue + getCommissionValue + taxOn(subTotal) + tipOn(subTotal) - promoOn(subTotal)
        return CurrencyHelper.roundWithMode(maxOf(sum, 0.0), precision?.digits ?: 2, precision?.mode)
    }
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
