package unnamed

/** Answer of checking the Stripe ACH token of the banking info. */
class WithdrawalResponse : BaseResponse()
