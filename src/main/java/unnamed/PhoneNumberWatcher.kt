package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Reformats a phone number field as it is typed, in the style of the selected country (set with
 * its calling code, e.g. "+84"), then calls onChanged.
 */
class PhoneNumberWatcher(private val onChanged: () -> Unit) : TextWatcher {
    private val util = PhoneNumberUtil.getInstance()
    private var formatter: AsYouTypeFormatter = util.getAsYouTypeFormatter(Locale.getDefault().country)
    private var selfChange = false

    fun setCountryCode(countryCode: String?) {
        val code = countryCode?.filter { it.isDigit() }?.toIntOrNull() ?: return
        formatter = util.getAsYouTypeFormatter(util.getRegionCodeForCountryCode(code))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (selfChange) return
        formatter.clear()
        var formatted = ""
        for (c in s) if (c.isDigit() || c == '+') formatted = formatter.inputDigit(c)
        if (formatted != s.toString()) {
            selfChange = true
            s.replace(0, s.length, formatted)
            selfChange = false
        }
        onChanged()
    }
}
