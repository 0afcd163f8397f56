// Stand-in for the unserved Stripe Android SDK (com.stripe:stripe-android): only the members the app uses.
package com.stripe.android

/** Identifies the app to Stripe in request headers. */
data class AppInfo(val name: String, val version: String? = null, val url: String? = null, val partnerId: String? = null)
