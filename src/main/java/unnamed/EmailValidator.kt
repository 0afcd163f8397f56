package unnamed

import android.util.Patterns

/** Checks an e-mail address against Android's address pattern. */
object EmailValidator {
    @JvmStatic
    fun isValid(email: CharSequence?): Boolean = !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
