// Stand-in for the unserved Stripe Android SDK (com.stripe:stripe-android): only the members the app uses.
package com.stripe.android.model

/** A single-use token created from account details. */
data class Token(val id: String)
