package unnamed

/** An incoming VoIP call pushed to the driver: the call, the caller's name and when it started (ms). */
class VoipCallResponse {
    var callId: String? = null
    var name: String? = null
    var timestamp: Long? = null
}
