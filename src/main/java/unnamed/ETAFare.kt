/*
 * Serializable fare breakdown whose amounts and promo code default to zero or empty.
 */
package unnamed

import java.io.Serializable

data class ETAFare(
    val totalWithoutPromo: Double = 0.00,
    val unroundedTotalAmt: Double = 0.00,
    val promoAmount: Double = 0.00,
    val recipients: List<PriceSummary>?,

    val promoCode: String = "",
    val tax: Double = 0.00,
    val subTotal: Double = 0.00,
    val etaFare: Double = 0.00,
    val techFee: Double = 0.00,
    val itemsFee: Double = 0.00,
    val deliveryFee: Double = 0.00
) : Serializable
