package unnamed

/** Answer of the socket "cancelTripIntercity" request: code 1 when the trip was canceled. */
class CancelIntercityResponse : BaseResponse() {
    var code: Int? = null
}
