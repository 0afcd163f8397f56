/*
 * Serializable record of one transaction, where amount, currency and type are required and reason,
 * time, booking id and channel log may be null.
 */
package unnamed

import java.io.Serializable

data class TransactionHistory(val reason: String?, val dateAndTime: String?, val bookingId: String?,
                              val channelLog: String?, val type: Int, val amount: Double, val currency: String): Serializable {

}
