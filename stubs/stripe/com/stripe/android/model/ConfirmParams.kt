// Stand-in for the unserved Stripe Android SDK (com.stripe:stripe-android): only the members the app uses.
package com.stripe.android.model

class ConfirmSetupIntentParams private constructor(val paymentMethodId: String, val clientSecret: String) {
    companion object {
        @JvmStatic
        fun create(paymentMethodId: String, clientSecret: String) = ConfirmSetupIntentParams(paymentMethodId, clientSecret)
    }
}

class ConfirmPaymentIntentParams private constructor(val clientSecret: String) {
    companion object {
        @JvmStatic
        fun create(clientSecret: String) = ConfirmPaymentIntentParams(clientSecret)
    }
}

/** The intent a confirmation ended with. */
data class StripeIntent(val id: String?, val paymentMethodId: String?)

/** Outcome of a confirmation: SUCCEEDED, FAILED, CANCELED, TIMEDOUT. */
open class StripeIntentResult(val intent: StripeIntent, val outcome: Int) {
    companion object {
        const val SUCCEEDED = 1
        const val FAILED = 2
        const val CANCELED = 3
        const val TIMEDOUT = 4
    }
}

class SetupIntentResult(intent: StripeIntent, outcome: Int) : StripeIntentResult(intent, outcome)

class PaymentIntentResult(intent: StripeIntent, outcome: Int) : StripeIntentResult(intent, outcome)
