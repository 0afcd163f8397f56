package unnamed

import java.io.Serializable

/** A settlement history page request: first row (start), page size (number) and currency. */
data class IntentModel(
    var start: Int? = null,
    var number: Int? = null,
    var currency: String? = null
) : Serializable
