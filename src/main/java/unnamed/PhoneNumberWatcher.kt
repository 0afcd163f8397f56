package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * Reformats the typed national number as the selected country writes it (setCountryCode takes the
 * calling code, "+84"), then calls onChanged after every change.
 */
class PhoneNumberWatcher(private val onChanged: () -> Unit) : TextWatcher {
    private var formatter: AsYouTypeFormatter? = null
    private var selfChange = false

    fun setCountryCode(countryCode: String?) {
        val util = PhoneNumberUtil.getInstance()
        val code = countryCode?.replace("+", "")?.trim()?.toIntOrNull() ?: 0
        formatter = util.getAsYouTypeFormatter(util.getRegionCodeForCountryCode(code))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (selfChange || s == null) return
        val formatter = formatter
        if (formatter != null) {
            formatter.clear()
            var formatted = ""
            for (c in s) {
                if (Character.isDigit(c)) formatted = formatter.inputDigit(c)
            }
            if (formatted != s.toString()) {
                selfChange = true
                s.replace(0, s.length, formatted)
                selfChange = false
            }
        }
        onChanged()
    }
}
