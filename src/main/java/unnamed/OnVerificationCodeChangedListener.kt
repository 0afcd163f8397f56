package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Told about every edit of a verification-code field, and of the code once all its digits are in. */
interface OnVerificationCodeChangedListener {
    fun onVerificationCodeChanged(verificationCode: CharSequence)
    fun onVerificationCodeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int)
}

/** Codes sent by SMS have four digits (see SignInFragment.extractOtpFromSms). */
private const val VERIFICATION_CODE_LENGTH = 4

fun EditText.setOnVerificationCodeChangedListener(listener: OnVerificationCodeChangedListener) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            listener.onVerificationCodeTextChanged(s ?: "", start, before, count)
        }

        override fun afterTextChanged(s: Editable?) {
            if (s != null && s.length == VERIFICATION_CODE_LENGTH) {
                listener.onVerificationCodeChanged(s)
            }
        }
    })
}
