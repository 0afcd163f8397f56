package unnamed

/** Answer of the socket "createCreditToken" request. */
class CreditTokenResponse : BaseResponse() {
    var response: com.google.gson.JsonObject? = null
}
