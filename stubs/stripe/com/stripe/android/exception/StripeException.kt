// Stand-in for the unserved Stripe Android SDK (com.stripe:stripe-android): only the members the app uses.
package com.stripe.android.exception

/** Base of the errors the Stripe calls report. */
abstract class StripeException(
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
