/*
 * Serializable value holding gross and total earnings for a day of the week.
 */
package unnamed

import java.io.Serializable

data class Statistic(

    val dayOfWeek: String,
    val grossEarning: Float,
    val totalEarning: Float,

    ) : Serializable
