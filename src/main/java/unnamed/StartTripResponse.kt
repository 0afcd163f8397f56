package unnamed

/** Answer of the socket "startTripIntercity" request: code 1 when started, else the error in info. */
class StartTripResponse : BaseResponse() {
    var code: Int? = null
    var info: APIErrorResponse? = null
}
