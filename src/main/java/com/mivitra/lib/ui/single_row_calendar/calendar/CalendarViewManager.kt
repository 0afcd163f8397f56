package com.mivitra.lib.ui.single_row_calendar.calendar

import java.util.Date

/** Supplies the row calendar's item views: the layout for a date and how the date is shown in it. */
interface CalendarViewManager {
    fun getItemLayoutId(position: Int, date: Date, isSelected: Boolean): Int

    fun bindItemView(viewHolder: CalendarAdapter.ViewHolder, date: Date, position: Int, isSelected: Boolean)
}
