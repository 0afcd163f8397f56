package com.mivitra.lib.ui.single_row_calendar.calendar

import java.util.Date

/** Callbacks of the row calendar; every one does nothing unless overridden. */
interface CalendarChangesObserver {
    /** A date was selected (isSelect true) or deselected. */
    fun onSelectionChanged(isSelect: Boolean, position: Int, date: Date) {}

    /** The first visible date now lies in another week, month or year. */
    fun onWeekMonthYearChanged(weekNumber: String, monthNumber: String, monthName: String, year: String, date: Date) {}

    fun onCalendarScrolled(dx: Int, dy: Int) {}

    /** The dates were (re)loaded into the calendar. */
    fun onCalendarRefreshed() {}
}
