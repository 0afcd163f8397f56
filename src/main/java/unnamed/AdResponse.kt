package unnamed

/** Answer of creating a preferred (intercity) trip: the trip created. */
class AdResponse : BaseResponse() {
    var code: String? = null
    var trip: Trip? = null
}
