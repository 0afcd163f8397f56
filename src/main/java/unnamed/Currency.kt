/*
 * Serializable holder of a currency symbol, ISO code and amount, each nullable.
 */
package unnamed

import java.io.Serializable

data class Currency constructor(
		var symbol: String? = null,
		var iso: String? = null,
		var value: Double? = null
) : Serializable
