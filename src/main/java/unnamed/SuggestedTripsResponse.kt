package unnamed

/** Answer of updating the bank profile (update_bank_profile). */
class SuggestedTripsResponse : BaseResponse() {
    var response: Data? = null

    class Data {
        var message: String? = null
        var isBankVerified: Boolean = false
    }
}
