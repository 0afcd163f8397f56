package unnamed

/** Answer of the referral history request ("from", "size" paging). */
class SuggestionResponse : BaseResponse()
