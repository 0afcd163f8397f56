/*
 * Holds a card expiry date typed as MM/YY. The length filter caps input at five characters.
 * ExpiryTextWatcher reformats text while characters are added: it pads a leading zero, inserts the
 * slash, collapses a doubled slash and adds padding spans to slashes. The getters split the text
 * into a month and a four-digit year. Reaching five characters asks the listener to focus the next
 * field. The listener must be set through setFullTextListener before that, or the lateinit access
 * throws and the exception is swallowed.
 */
package com.mivitra.lib.ui.payment

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import java.util.Calendar
import java.util.Locale
import unnamed.ExpiryDateValidator
import unnamed.FullTextListener
import unnamed.PaddingSpan

class MonthYearEditText(context: Context, attrs: AttributeSet): AppCompatEditText(context, attrs) {
    internal lateinit var listener: FullTextListener

    class ExpiryTextWatcher : TextWatcher {
        var inserting = false
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Deletions leave this false and skip auto-formatting, so backspace can remove the
            // slash.
            inserting = count > before
        }

        override fun afterTextChanged(s: Editable) {
            if (inserting) {
                // Edits made here re-enter this watcher. Typing "5" first becomes "05", and the
                // nested call for the append then adds the slash, giving "05/".
                if (s.length == 1 && Character.getNumericValue(s[0]) >= 2) {
                    addLeadingZero(s)
                }
                if (s.length == 2 && !containsSlash(s)) {
                    s.append('/')
                }
            }
            if (inserting) {
                // Typing "/" after an auto-inserted slash gives "12//", which becomes "12/".
                collapseDoubleSlash(s)
            }
            // add padding span to any / chars
            for (i in s.indices) {
                val char = s[i]
                if ('/' == char && !hasPaddingSpan(i, s)) {
                    addPaddingSpan(i, s)
                }
            }
        }

        fun hasPaddingSpan(index: Int, editable: Editable): Boolean {
            return editable.getSpans(index, index + 1, PaddingSpan::class.java).isNotEmpty()
        }

        fun addPaddingSpan(index: Int, editable: Editable) {
            editable.setSpan(PaddingSpan(1), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Overwrites the digit with '0' and appends the original, so "7" becomes "07".
         */
        fun addLeadingZero(editable: Editable) {
            val padChar = editable[0]
            // adds padding 0
            editable.replace(0, 1, "0").append(padChar)
        }

        fun collapseDoubleSlash(editable: Editable) {
            val index = editable.toString().indexOf("//")
            if (index != -1) {
                editable.replace(index, index + 2, "/")
            }
        }

        fun containsSlash(editable: Editable): Boolean {
            return editable.toString().contains("/")
        }
    }

    /**
     * Five characters fit MM/YY.
     */
    private val maxLength = 5

    init {
        configure()
    }

    private fun getString(): String {
        return text?.toString() ?: ""
    }

    private fun getValidDateFields(): IntArray? {
        val dateValue = IntArray(2)
        val cleanString = this.text.toString().replace("/", "")
        val month: String?
        val year: String?
        val splitStr = splitDate(cleanString)

        // A missing year, as in "12/", gives an empty string, so toInt throws and null is
        // returned. The month is not range-checked, so "13/25" yields 13.
        try {
            month = splitStr[0]
            dateValue[0] = month.toInt()
            year = splitStr[1]
            dateValue[1] = toFullYear(year.toInt())
        } catch (e: NumberFormatException) {
            return null
        }
        return dateValue
    }

    fun toFullYear(shortYear: Int): Int {
        return expandYear(shortYear, Calendar.getInstance())
    }

    /**
     * Picks the century nearest to the calendar year. In 2095, 5 becomes 2105. In 2015, 99 becomes
     * 1999. In 2024, 27 becomes 2027.
     */
    fun expandYear(shortYear: Int, calendar: Calendar): Int {
        val currentYear = calendar[Calendar.YEAR]
        return 100 * ((currentYear % 100).let { tempCentury ->
            when {
                tempCentury > 80 && shortYear < 20 -> (currentYear / 100) + 1
                tempCentury < 20 && shortYear > 80 -> (currentYear / 100) - 1
                else -> currentYear / 100
            }
        }) + shortYear
    }

        /**
         * Called from init. maxLength is declared above init, so it is already 5 here.
         */
        fun configure() {
        setInputType(InputType.TYPE_CLASS_DATETIME)
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        addTextChangedListener(ExpiryTextWatcher())

    }

    /**
     * The first two characters are the month and the rest is the year. Shorter input is all month
     * with an empty year.
     */
    fun splitDate(cleanString: String): Array<String> {
        var month = ""
        var year = ""
        if (cleanString.length >= 2) {
            month = cleanString.substring(0, 2)
            year = cleanString.substring(2)
        } else {
            month = cleanString
            year = ""
        }
        return arrayOf(month,year)
    }


    fun getExpDate(): IntArray? {
        val dateValue = getValidDateFields()
        return if (dateValue == null || dateValue.size != 2) {
            null
        } else dateValue
    }

    fun getExpDateYear(): String? {
        val dateValue = getValidDateFields()
        return if (dateValue != null && dateValue.size == 2) {
            // The year is already four digits, so this gives, for example, "04/2027".
            java.lang.String.format(Locale.US, "%02d/%02d", dateValue[0], dateValue[1])
        } else null
    }

    val isValid: Boolean
        get() {
            val text = getString()
            // The text must pass the validator and also be exactly five characters long.
            return ExpiryDateValidator.isValidExpiry(text) && text.length == maxLength
        }

    public override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        try {
            // Any exception, including an unset lateinit listener, is ignored.
            if (text.length == maxLength) {
                listener.focusNextField(1)
            }
        } catch (e: Exception) {
            // do nothing
        }
    }

    fun setFullTextListener(listener: FullTextListener) {
        this.listener = listener
    }
}
