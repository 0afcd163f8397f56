package unnamed

import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {
    /** value rounded half-up to the given number of decimal places. */
    @JvmStatic
    fun round(value: Double, places: Int): Double = BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toDouble()
}
