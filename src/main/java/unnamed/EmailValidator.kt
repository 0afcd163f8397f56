package unnamed

import android.util.Patterns

/** Checks the e-mail addresses typed for receipts, reports and cards. */
object EmailValidator {
    @JvmStatic
    fun isValid(email: String?): Boolean = !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
}
