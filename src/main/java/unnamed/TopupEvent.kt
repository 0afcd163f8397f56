package unnamed

/** Result of a credit top-up ("topupSuccessful"): status, who sent it, and the error if it failed. */
class TopupEvent {
    var id: String? = null
    var status: String? = null
    var from: String? = null
    var errorCode: Int? = null
    var errorMessage: String? = null
}
