// Stand-in for the unserved Stripe Android SDK (com.stripe:stripe-android): only the members the app uses.
package com.stripe.android

/** Result of an asynchronous Stripe call. */
interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}
