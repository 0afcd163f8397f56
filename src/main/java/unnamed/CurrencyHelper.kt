/*
 * Stateless helpers for money and numbers: they resolve ISO currency codes, compare dotted version
 * strings, round doubles through BigDecimal and format values. Both currency formatters first
 * resolve the code with parseCurrency. They then format in CountryHelper.INSTANCE.currentLocale,
 * fixing the fraction digits to the currency's default.
 */
package unnamed

import android.text.TextUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency

object CurrencyHelper {
    private val suffixes = listOf("", "K", "L", "M")

    fun parseCurrency(currencyCode: String?): Currency {
        // A null or empty code becomes "USD".
        val iso = if (TextUtils.isEmpty(currencyCode)) "USD" else currencyCode
        return try {
            Currency.getInstance(iso)
        } catch (e: Exception) {
            // An unknown code falls back to the currency of CountryHelper.INSTANCE.currentLocale.
            NumberFormat.getCurrencyInstance(CountryHelper.INSTANCE.currentLocale).currency
        }

    }

    fun isVersionOutdated(serverVersion: String, appVersion: String): Boolean {
        // Trailing empty parts are dropped, so "1.2." compares as "1.2".
        val vals1 = serverVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val vals2 = appVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Only the server's parts are compared, so extra app parts are ignored: server "1.2"
        // against app "1.2.1" gives false, and server "1.10" against app "1.9" gives true.
        for (i in vals1.indices) {
            // A missing or unparsable app version part counts as 0
            var a = 0
            try {
                a = Integer.parseInt(vals2[i])
            } catch (ignored: Exception) {
            }

            // A non-numeric server part throws NumberFormatException out of this method.
            val b = Integer.parseInt(vals1[i])

            if (b > a) {
                return true
            }
            if (b < a) {
                return false
            }
        }
        return false
    }

    fun roundHalfUp(d: Double, scale: Int): Double {
        if (scale < 0)
            // A negative scale gives 0.0 instead of rounding.
            return 0.0
        // Building from the decimal string keeps the printed value: 2.675 at scale 2 gives 2.68,
        // where the binary value would give 2.67.
        var bd = BigDecimal(java.lang.Double.toString(d))
        bd = bd.setScale(scale, RoundingMode.HALF_UP)
        return bd.toDouble()
    }

    fun roundWithMode(d: Double, scale: Int, roundingMode: String?): Double {
        var bd = BigDecimal(java.lang.Double.toString(d))
        // UP rounds away from zero and DOWN toward zero. Null or any other string means HALF_UP,
        // and a negative scale rounds to tens or hundreds.
        val rMode = when (roundingMode) {
            "roundUp" -> RoundingMode.UP
            "roundDown" -> RoundingMode.DOWN
            else -> RoundingMode.HALF_UP
        }
        bd = bd.setScale(scale, rMode)
        return bd.toDouble()
    }

    fun formatDecimal(myValue: Double): String {
        // Up to two decimals with trailing zeros dropped, so 3.50 prints "3.5".
        return DecimalFormat("#.##").format(myValue)
    }

    fun formatInteger(myValue: Int): String {
        return DecimalFormat("##").format(myValue)
    }

    fun formatCurrency(currencyCode: String?, amount: Double): String {
        val currency = parseCurrency(currencyCode)
        val formatter = NumberFormat.getCurrencyInstance(CountryHelper.INSTANCE.currentLocale)
        formatter.currency = currency
        formatter.minimumFractionDigits = currency.defaultFractionDigits
        formatter.maximumFractionDigits = currency.defaultFractionDigits
        return formatter.format(amount)
    }

    fun formatCurrencyWithoutSymbol(iso: String, number: Double): String {
        val currency = parseCurrency(iso)
        val formatter = NumberFormat.getCurrencyInstance(CountryHelper.INSTANCE.currentLocale)
        formatter.currency = currency
        formatter.minimumFractionDigits = currency.defaultFractionDigits
        formatter.maximumFractionDigits = currency.defaultFractionDigits
        // Only the symbol text is removed, so any spacing next to it stays.
        return formatter.format(number).replace(currency.getSymbol(CountryHelper.INSTANCE.currentLocale), "")
    }
}
