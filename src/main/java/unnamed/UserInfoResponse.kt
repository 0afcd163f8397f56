package unnamed

/**
 * The backend's answer to a referral-token lookup (socket "getUserInfo"): returnCode 1 with the
 * referred driver's info and phone number and country, used to sign in without typing the phone.
 */
class UserInfoResponse : BaseResponse() {
    var info: Any? = null
    var number: String? = null
    var country: String? = null
}
