package unnamed

/** The payment methods (and saved cards) the fleet offers for a top-up. */
class ListCardResponse : BaseResponse() {
    var paymentClearanceHouses: List<PaymentMethod2>? = null
}
