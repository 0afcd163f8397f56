package unnamed

import java.io.Serializable

/** A named option with an on/off flag (a service type, a payment kind of a market filter). */
data class ServiceOption(
    var text: String? = null,
    var enable: Boolean? = null
) : Serializable
