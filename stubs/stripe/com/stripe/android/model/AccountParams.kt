// Stand-in for the unserved Stripe Android SDK (com.stripe:stripe-android): only the members the app uses.
package com.stripe.android.model

/** Connect account details for an account token (individual business type). */
class AccountParams private constructor(
    val tosShownAndAccepted: Boolean,
    val individual: Individual
) {
    data class DateOfBirth(val day: Int, val month: Int, val year: Int)

    data class Document(val front: String? = null, val back: String? = null)

    data class Individual(
        val address: Address? = null,
        val dateOfBirth: DateOfBirth? = null,
        val email: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val phone: String? = null,
        val document: Document? = null,
        val additionalDocument: Document? = null
    )

    companion object {
        @JvmStatic
        fun create(tosShownAndAccepted: Boolean, individual: Individual) = AccountParams(tosShownAndAccepted, individual)
    }
}
