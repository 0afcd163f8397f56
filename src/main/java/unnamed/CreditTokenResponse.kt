package unnamed

/** Answer of the socket "createCreditToken" request. */
class CreditTokenResponse : BaseResponse()
