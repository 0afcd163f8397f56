package unnamed

/** Answer of the referral history request ("from", "size" paging). */
class SuggestionResponse : BaseResponse() {
    /** One page of the passengers the driver referred. */
    var list: List<ReferralItem>? = null
}
