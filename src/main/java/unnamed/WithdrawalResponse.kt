package unnamed

/** Answer of checking the Stripe ACH token of the banking info: the stored payout account and whether it is verified. */
class WithdrawalResponse : BaseResponse() {
    var response: ResponseData? = null

    class ResponseData {
        var isVerified: Boolean? = null
        var bankInfo: PayoutAccount? = null
    }
}
