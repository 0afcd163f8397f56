package unnamed

/** Answer of the marketplace bookings request. */
class MarketplaceResponse : BaseResponse()
