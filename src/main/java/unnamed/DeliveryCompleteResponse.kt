package unnamed

/** Answer of the socket "delivery_complete" request. */
class DeliveryCompleteResponse : BaseResponse()
