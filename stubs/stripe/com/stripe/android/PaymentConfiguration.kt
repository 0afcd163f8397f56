// Stand-in for the unserved Stripe Android SDK (com.stripe:stripe-android): only the members the app uses.
package com.stripe.android

import android.content.Context

/** The process-wide publishable key; init must run before getInstance. */
class PaymentConfiguration(val publishableKey: String) {
    companion object {
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }

        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration =
            instance ?: throw IllegalStateException(
                "PaymentConfiguration was not initialized. Call PaymentConfiguration.init()."
            )
    }
}
