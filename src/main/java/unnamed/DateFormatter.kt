package unnamed

import android.content.Context
import com.mivitra.applecabs.driver.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.joda.time.format.ISODateTimeFormat

/**
 * Date and time text for the screens. Server times are ISO-8601 strings (UTC); they are shown in
 * the given time zone (a pickup's or destination's), or the device's when none is given. Every
 * Boolean "is24" picks 24-hour clock text over 12-hour text with an AM/PM marker.
 */
object DateFormatter {

    private const val TIME_24 = "HH:mm"
    private const val TIME_12 = "hh:mm a"
    private const val DAY = "EEE, MMM dd, yyyy"
    private const val DATE = "MMM dd, yyyy"
    private const val API_DATE = "yyyy-MM-dd"

    private val CLOCK_TEXT = Regex("^\\d{1,2}:\\d{2}$")
    private val US_DATE = Regex("^\\d{1,2}/\\d{1,2}/\\d{4}$")

    /* ---------- parsing ---------- */

    /**
     * Reads a server time. Also takes "H:mm" clock text, "MM/dd/yyyy" dates and Date.toString()
     * text (the callers' fallback for a missing time). Unreadable text gives the current time, so
     * a row without a usable time groups under today.
     */
    fun parseDate(time: String): Date {
        val text = time.trim()
        try {
            when {
                CLOCK_TEXT.matches(text) -> return pattern("H:mm", null, Locale.US).parse(text)!!
                US_DATE.matches(text) -> return pattern("MM/dd/yyyy", null, Locale.US).parse(text)!!
            }
        } catch (ignored: ParseException) {
        }
        try {
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text).toDate()
        } catch (ignored: IllegalArgumentException) {
        }
        for (fallback in arrayOf("EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd HH:mm:ss")) {
            try {
                return pattern(fallback, null, Locale.US).parse(text)!!
            } catch (ignored: ParseException) {
            }
        }
        return Date()
    }

    fun parse(time: String): Date = parseDate(time)

    /** ISO-8601 UTC text, the form the server sends and parseDate reads. */
    fun dateToString(date: Date): String = ISODateTimeFormat.dateTime().withZoneUTC().print(date.time)

    fun formatIsoDate(date: Date): String = dateToString(date)

    /** The date part the API takes, e.g. "2024-03-05". */
    fun formatApiDate(date: Date): String = pattern(API_DATE, null, Locale.US).format(date)

    /* ---------- clock time ---------- */

    fun formatTime(time: String, isCompact: Boolean = false, timeZone: String? = null): String =
        formatTime(parseDate(time), isCompact, timeZone)

    fun formatTime(time: String, timeZone: String?, is24: Boolean = false): String =
        formatTime(parseDate(time), is24, timeZone)

    fun formatTime(date: Date, is24: Boolean, timeZone: String?): String =
        pattern(if (is24) TIME_24 else TIME_12, timeZone).format(date)

    /** Clock text of a slot in the route's zone; compact is the 24-hour form. */
    fun formatDate(date: Date, isCompact: Boolean, timeZoneId: String?): String =
        formatTime(date, isCompact, timeZoneId)

    fun formatDateLabel(date: Date, is24: Boolean): String = formatTime(date, is24, null)

    /** The AM/PM marker at the end of 12-hour text, or "" when there is none. */
    fun formatTimeSuffix(text: String): String {
        val symbols = java.text.DateFormatSymbols.getInstance(Locale.getDefault()).amPmStrings
        return symbols.firstOrNull { it.isNotEmpty() && text.trimEnd().endsWith(it) } ?: ""
    }

    /* ---------- dates ---------- */

    /** The day heading of a list group, e.g. "Tue, Mar 05, 2024". */
    fun formatDate(time: String): String = pattern(DAY, null).format(parseDate(time))

    fun formatDay(time: String): String = formatDate(time)

    fun formatDisplayDate(time: String): String = pattern(DATE, null).format(parseDate(time))

    /** Date and clock time in the device's zone. */
    fun formatDate(time: String, is24: Boolean): String = formatDate(parseDate(time), is24)

    fun formatDate(date: Date, is24: Boolean): String = dateTime(date, is24, null)

    fun formatDateTime(time: String, is24: Boolean): String = formatDate(time, is24)

    /** Date and time in timeZone, or in fallbackZone when the first is null or empty. */
    fun formatDateTime(time: String, timeZone: String?, fallbackZone: String?): String =
        dateTime(parseDate(time), false, if (timeZone.isNullOrEmpty()) fallbackZone else timeZone)

    fun format(time: String?, is24: Boolean): String =
        if (time.isNullOrEmpty()) "" else formatDate(time, is24)

    fun format(time: String, timeZone: String?, is24: Boolean): String =
        dateTime(parseDate(time), is24, timeZone)

    fun formatPickUp(time: String, timeZone: String?, is24: Boolean): String = format(time, timeZone, is24)

    /* ---------- day arithmetic ---------- */

    /** Drops seconds and milliseconds. */
    fun clearTime(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.time
    }

    /**
     * Keeps the clock time and moves it to one fixed day (1 January 1970), so times of different
     * days compare by time of day alone.
     */
    fun startOfDay(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(1970, Calendar.JANUARY, 1)
        return cal.time
    }

    /** Reads the device-zone clock fields of date as UTC fields. */
    fun toUtc(date: Date): Date = Date(date.time + TimeZone.getDefault().getOffset(date.time))

    /** Reads the UTC clock fields of date as fields in timeZoneId (the device's zone when null). */
    fun toTimeZone(date: Date, timeZoneId: String?): Date {
        val zone = zone(timeZoneId)
        return Date(date.time - zone.getOffset(date.time - zone.getOffset(date.time)))
    }

    /* ---------- durations ---------- */

    /** "1 Hour 5 min" for seconds, counting at least minSeconds. */
    fun formatDuration(seconds: Long, minSeconds: Long, context: Context?): String {
        val total = maxOf(seconds, minSeconds)
        return hoursAndMinutes(((total + 59) / 60).toInt(), context)
    }

    fun formatCountdown(seconds: Long, minSeconds: Long, context: Context?): String =
        formatDuration(seconds, minSeconds, context)

    fun formatRemaining(seconds: Long, minSeconds: Long, context: Context?): String =
        formatDuration(seconds, minSeconds, context)

    fun formatMinutes(minutes: Int, context: Context?): String = hoursAndMinutes(minutes, context)

    /** A running timer's text from milliseconds: "mm:ss", or "H:mm:ss" from one hour on. */
    fun formatDuration(millis: Long): String {
        val totalSeconds = maxOf(millis, 0L) / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    /* ---------- helpers ---------- */

    private fun hoursAndMinutes(totalMinutes: Int, context: Context?): String {
        val hourText = context?.getString(R.string.hour) ?: "Hour"
        val minText = context?.getString(R.string.min) ?: "min"
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        return when {
            hours == 0 -> "$minutes $minText"
            minutes == 0 -> "$hours $hourText"
            else -> "$hours $hourText $minutes $minText"
        }
    }

    private fun dateTime(date: Date, is24: Boolean, timeZone: String?): String =
        pattern("$DATE ${if (is24) TIME_24 else TIME_12}", timeZone).format(date)

    private fun zone(timeZone: String?): TimeZone =
        if (timeZone.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(timeZone)

    private fun pattern(pattern: String, timeZone: String?, locale: Locale = Locale.getDefault()): SimpleDateFormat =
        SimpleDateFormat(pattern, locale).apply { this.timeZone = zone(timeZone) }
}
