/*
 * A serializable set of per-recipient charge amounts and an order number, all defaulting to zero.
 */
package unnamed

import java.io.Serializable

data class RecipientsItem(
    val total: Double = 0.0,
    val deliveryFee: Double = 0.0,
    val tax: Double = 0.0,
    val subTotal: Double = 0.0,
    val techFee: Double = 0.0,
    val order:Int = 0
): Serializable
