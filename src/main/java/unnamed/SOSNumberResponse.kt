package unnamed

import java.io.Serializable

/**
 * Holds the SOS emergency phone number.
 */
data class SOSNumberResponse(
    var SOSPhoneNumber: String = ""
) : Serializable
