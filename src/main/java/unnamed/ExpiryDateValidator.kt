/*
 * Checks that a month/year string is well formed and not before the current month, comparing it
 * with the month and two-digit year read from a Calendar. The shared instance reads one Calendar
 * made when the companion is initialized, so its current date does not advance.
 */
package unnamed

import android.text.TextUtils
import java.util.Calendar

class ExpiryDateValidator(private val calendar: Calendar) {
    val month: Int
        get() = calendar[Calendar.MONTH] + 1

    val year: Int
        get() = calendar[Calendar.YEAR] % 100

    private fun checkExpiry(expiry: String): Boolean {
        if (!expiry.contains("/")) {
            return false
        }
        // Trailing empty pieces are dropped, so "12/" yields one part and fails the size check.
        val expiryParts: Array<String?> =
            expiry.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        if (expiryParts.size != 2) {
            return false
        }
        val expMonthStr = expiryParts[0]
        val expYearStr = expiryParts[1]
        for (c: Char in expiry) {
            if (c != '/' && !c.isDigit()) {
                return false
            }
        }
        if (TextUtils.isEmpty(expMonthStr)) {
            return false
        }
        val expMonth: Int = expMonthStr!!.toInt()
        if (expMonth < 1 || expMonth > 12) {
            return false
        }
        val currentYear = year
        val enteredYear: Int
        val yearLength = expYearStr!!.length
        if (yearLength == 2) {
            enteredYear = expYearStr.toInt()
        } else if (yearLength == 4) {
            enteredYear = expYearStr.toInt() % 100
        } else {
            return false
        }
        if (enteredYear == currentYear && expMonth < month) {
            return false
        }
        // An earlier year counts as next century if it is within 20 years: with current 95, entry
        // 10 becomes 110, 15 ahead, and is accepted; with current 30, entry 05 is 75 ahead and is
        // rejected.
        if (enteredYear < currentYear) {
            val supposedExpiry = enteredYear + 100
            if (supposedExpiry - currentYear > 20) {
                return false
            }
        }
        return true
    }

    companion object {
        private val instance = ExpiryDateValidator(
            Calendar.getInstance()
        )

        fun isValidExpiry(dateString: String): Boolean {
            return instance.checkExpiry(dateString)
        }
    }


}
