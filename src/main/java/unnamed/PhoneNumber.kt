package unnamed

import java.io.Serializable

/**
 * A phone as the backend sends it: {country, number, full}. The callers build it with the display
 * text as formatted; it is kept as full.
 */
class PhoneNumber(
    var country: String? = null,
    var number: String? = null,
    formatted: String? = null,
    var countryCode: String? = null
) : Serializable {
    var full: String? = formatted
}
