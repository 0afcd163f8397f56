/*
 * Serializable earnings summary: a required list of Statistic items plus optional string totals
 * for rides, cash, tips, fees and earnings, each null when absent.
 */
package unnamed

import java.io.Serializable

data class Response(
    val statistics: List<Statistic>,
    val driverDeduction: String? = null,
    val totalRides: String? = null,
    val totalCash: String? = null,
    val tip: String? = null,
    val ridePayments: String? = null,
    val tipAfterCompleted: String? = null,
    val grossEarning: String? = null,
    val netEarning: String? = null,
    val transactionFee: String? = null,
    val referralEarning: String? = null,
    val totalEarning: String? = null,
) : Serializable
