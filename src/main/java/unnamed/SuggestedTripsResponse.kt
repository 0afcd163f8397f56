package unnamed

/** Answer of updating the bank profile. */
class SuggestedTripsResponse : BaseResponse()
