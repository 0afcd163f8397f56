package com.stripe.android.exception

import java.io.IOException

/**
 * An `APIConnectionException` is thrown when a network-level failure occurs during an
 * API request.
 *
 * @property message
 * a message describing the error condition
 */
public class APIConnectionException
internal constructor(
    message: String? = null,
    cause: Throwable? = null
) : StripeException(message = message, cause = cause) {
    internal companion object {
        /**
         * A null or blank connectionName is left out; otherwise it follows "Stripe" in
         * parentheses, e.g. "Stripe (files)". The IOException is kept as the cause.
         */
        internal fun create(e: IOException, connectionName: String? = null) =
            APIConnectionException(
                message = "IOException during API request to " +
                    listOfNotNull("Stripe", connectionName.takeIf { !connectionName.isNullOrBlank() }?.let { "($it)" }).joinToString(" ") +
                    ": ${e.message}. " +
                    "Please check your internet connection and try again. " +
                    "If this problem persists, you should check Stripe's service status at " +
                    "https://twitter.com/stripestatus, or let us know at support@stripe.com.",
                cause = e
            )
    }
}
