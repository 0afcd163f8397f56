package com.mivitra.lib.ui.single_row_calendar.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Parts of a date as the row calendar shows them, in the device locale. */
object CalendarDateUtils {
    private fun format(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** Short day name, e.g. "Mon". */
    fun getDayName(date: Date): String = format("EEE", date)

    /** Day of the month, e.g. "07". */
    fun getDayNumber(date: Date): String = format("dd", date)

    /** Month name, e.g. "January". */
    fun getMonthName(date: Date): String = format("MMMM", date)

    /** Month number, e.g. "01". */
    fun getMonthNumber(date: Date): String = format("MM", date)

    fun getYear(date: Date): String = format("yyyy", date)

    /** Week of the year. */
    fun getWeekNumber(date: Date): String = format("w", date)
}
