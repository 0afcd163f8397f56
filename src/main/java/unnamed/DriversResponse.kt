package unnamed

/** Answer of the advanced heat map request. */
class DriversResponse : BaseResponse()
