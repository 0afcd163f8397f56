package com.mivitra.lib.ui.single_row_calendar.calendar

import java.util.Date

/** Decides which dates of the row calendar can be selected. */
interface CalendarSelectionManager {
    fun isSelectable(position: Int, date: Date): Boolean
}
