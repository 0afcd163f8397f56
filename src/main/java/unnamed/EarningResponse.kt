/*
 * Serializable earnings summary between from and to; trips, acceptance, rating and cancellation
 * default to zero when a constructor call omits them.
 */
package unnamed

import java.io.Serializable

data class EarningResponse(
    val trips: Int =0,
    val grossEarning: Float,
    val totalEarning: Double,
    var currencyISO: String?,
    val from: String,
    val to: String,
    val acceptance: Float = 0.0f,
    val rating: Float = 0.0f,
    val cancellation: Float = 0.0f,
) : Serializable
