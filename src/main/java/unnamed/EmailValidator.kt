package unnamed

import android.util.Patterns

/** Tells whether a text is an e-mail address (the platform's address pattern); null or empty is not. */
object EmailValidator {
    @JvmStatic
    fun isValid(email: String?): Boolean = !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
