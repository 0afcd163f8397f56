// Stand-in for the unserved Stripe Android SDK (com.stripe:stripe-android): only the members the app uses.
// This build has no Stripe API client: every request reports an APIConnectionException through the
// caller's error path (the callback, or the confirmation result delivered to the fragment).
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.stripe.android.exception.APIConnectionException
import com.stripe.android.model.AccountParams
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentIntentResult
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.SetupIntentResult
import com.stripe.android.model.Token
import java.io.IOException

class Stripe(context: Context, val publishableKey: String) {
    private val handler = Handler(Looper.getMainLooper())
    private var pendingPaymentError: Exception? = null
    private var pendingSetupError: Exception? = null

    private fun unavailable(): APIConnectionException =
        APIConnectionException.create(IOException("the Stripe API is not available in this build"))

    fun createPaymentMethod(paymentMethodCreateParams: PaymentMethodCreateParams, callback: ApiResultCallback<PaymentMethod>) {
        val error = unavailable()
        handler.post { callback.onError(error) }
    }

    fun createAccountToken(accountParams: AccountParams, callback: ApiResultCallback<Token>) {
        val error = unavailable()
        handler.post { callback.onError(error) }
    }

    fun confirmSetupIntent(fragment: Fragment, confirmSetupIntentParams: ConfirmSetupIntentParams) {
        pendingSetupError = unavailable()
        handler.post { fragment.onActivityResult(SETUP_REQUEST_CODE, Activity.RESULT_CANCELED, null) }
    }

    fun confirmPayment(fragment: Fragment, confirmPaymentIntentParams: ConfirmPaymentIntentParams) {
        pendingPaymentError = unavailable()
        handler.post { fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_CANCELED, null) }
    }

    /** Returns true when the result belonged to a setup confirmation started here. */
    fun onSetupResult(requestCode: Int, data: android.content.Intent?, callback: ApiResultCallback<SetupIntentResult>): Boolean {
        val error = pendingSetupError
        if (requestCode != SETUP_REQUEST_CODE || error == null) return false
        pendingSetupError = null
        callback.onError(error)
        return true
    }

    /** Returns true when the result belonged to a payment confirmation started here. */
    fun onPaymentResult(requestCode: Int, data: android.content.Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        val error = pendingPaymentError
        if (requestCode != PAYMENT_REQUEST_CODE || error == null) return false
        pendingPaymentError = null
        callback.onError(error)
        return true
    }

    companion object {
        const val PAYMENT_REQUEST_CODE = 50000
        const val SETUP_REQUEST_CODE = 50001

        @JvmStatic
        var appInfo: AppInfo? = null
    }
}
