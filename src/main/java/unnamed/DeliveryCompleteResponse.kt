package unnamed

/** Answer of the socket "delivery_complete" request. */
class DeliveryCompleteResponse : BaseResponse() {
    /** 1 on success; this answer uses code rather than returnCode. */
    var code: Int? = null
    /** "delivering" while other recipients remain, otherwise the order is finished. */
    var status: String? = null
}
