package unnamed

import java.io.Serializable

/** The driver's referral code, whether it is valid and whether it was edited. */
data class ReferralCodeData(
    var code: String? = null,
    var isValid: Boolean = false,
    var edited: Boolean? = null
) : Serializable
