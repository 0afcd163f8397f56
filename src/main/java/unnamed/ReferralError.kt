package unnamed

import java.io.Serializable

/** Result of editing the referral code: the backend's code ("CodeAlreadyExists", ...). */
data class ReferralError(
    var code: String? = null
) : Serializable
