// Stand-in for the unserved Stripe Android SDK (com.stripe:stripe-android): only the members the app uses.
package com.stripe.android.model

/** A payment method created from card details. */
data class PaymentMethod(val id: String?)
