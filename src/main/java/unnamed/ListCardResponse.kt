package unnamed

/** The payment methods (and saved cards) the fleet offers for a top-up. */
class ListCardResponse : BaseResponse() {
    var paymentClearanceHouses: List<PaymentMethod2>? = null
    /** The driver's saved cards. */
    var data: List<CreditCard>? = null
    /** The gateway new cards are added through, with its Stripe keys and zone. */
    var payment: PaymentMethod2? = null
    var stripe: StripeKeys? = null
    var zoneId: String? = null
}
