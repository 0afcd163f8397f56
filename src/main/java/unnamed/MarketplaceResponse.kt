package unnamed

/** Answer of the marketplace bookings request. */
class MarketplaceResponse : BaseResponse() {
    /** The marketplace bookings. */
    var list: ArrayList<Book>? = null
}
