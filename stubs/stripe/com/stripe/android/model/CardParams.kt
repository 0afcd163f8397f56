// Stand-in for the unserved Stripe Android SDK (com.stripe:stripe-android): only the members the app uses.
package com.stripe.android.model

import java.util.Calendar

/** Card details; validation is done locally (Luhn checksum, expiry not in the past). */
data class CardParams(
    val number: String,
    val expMonth: Int,
    val expYear: Int,
    val cvc: String? = null,
    val name: String? = null,
    val address: Address? = null
) {
    fun validateNumber(): Boolean {
        val digits = number.filter { !it.isWhitespace() && it != '-' }
        if (digits.length < 12 || digits.length > 19 || !digits.all { it.isDigit() }) return false
        var sum = 0
        digits.reversed().forEachIndexed { i, c ->
            var d = c - '0'
            if (i % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }

    fun validateExpiryDate(): Boolean {
        if (expMonth !in 1..12 || expYear < 0) return false
        val now = Calendar.getInstance()
        val year = now[Calendar.YEAR]
        return expYear > year || (expYear == year && expMonth >= now[Calendar.MONTH] + 1)
    }

    fun validateCvc(): Boolean = cvc != null && cvc.length in 3..4 && cvc.all { it.isDigit() }

    fun validateCard(): Boolean = validateNumber() && validateExpiryDate() && (cvc == null || validateCvc())
}
