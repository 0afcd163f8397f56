package com.mivitra.lib.ui.single_row_calendar.calendar

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.lib.ui.single_row_calendar.utils.CalendarDateUtils
import java.util.Date

/**
 * A horizontal row of dates with single selection: tapping a selectable date selects it and
 * deselects the previous one, tapping the selected date deselects it. Set the view manager,
 * observer, selection manager and dates, then call initialize().
 */
class SingleRowCalendar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    internal var dates: List<Date> = emptyList()
    internal var viewManager: CalendarViewManager? = null
    internal var viewSize: Int = 0
    private var changesObserver: CalendarChangesObserver? = null
    private var selectionManager: CalendarSelectionManager? = null
    private val selected = sortedSetOf<Int>()
    private var lastHeaderDate: String? = null

    fun setViewSize(width: Int) {
        viewSize = width
    }

    fun setCalendarViewManager(manager: CalendarViewManager) {
        viewManager = manager
    }

    fun setCalendarChangesObserver(observer: CalendarChangesObserver) {
        changesObserver = observer
    }

    fun setCalendarSelectionManager(manager: CalendarSelectionManager) {
        selectionManager = manager
    }

    fun setDates(newDates: List<Date>) {
        dates = ArrayList(newDates)
        selected.clear()
        adapter?.notifyDataSetChanged()
    }

    /** Attaches the layout manager and adapter, and reports the first date's week, month and year. */
    fun initialize() {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = CalendarAdapter(this)
        clearOnScrollListeners()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                changesObserver?.onCalendarScrolled(dx, dy)
                val first = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (first != NO_POSITION && first < dates.size) reportHeader(dates[first])
            }
        })
        lastHeaderDate = null
        if (dates.isNotEmpty()) reportHeader(dates[0])
        changesObserver?.onCalendarRefreshed()
    }

    fun isSelected(position: Int): Boolean = position in selected

    /** Selects (or deselects) the given positions; selecting keeps only the last one selected. */
    fun setItemsSelected(positions: List<Int>, isSelected: Boolean) {
        for (position in positions) {
            if (position !in dates.indices) continue
            if (isSelected) select(position) else deselect(position)
        }
    }

    fun deselect(position: Int) {
        if (selected.remove(position)) {
            adapter?.notifyItemChanged(position)
            changesObserver?.onSelectionChanged(false, position, dates[position])
        }
    }

    private fun select(position: Int) {
        if (position in selected) return
        if (selectionManager?.isSelectable(position, dates[position]) == false) return
        for (other in selected.toList()) deselect(other)
        selected.add(position)
        adapter?.notifyItemChanged(position)
        changesObserver?.onSelectionChanged(true, position, dates[position])
    }

    internal fun onItemClicked(position: Int) {
        if (position in selected) deselect(position) else select(position)
    }

    private fun reportHeader(date: Date) {
        val key = CalendarDateUtils.getWeekNumber(date) + "/" + CalendarDateUtils.getMonthNumber(date) + "/" +
            CalendarDateUtils.getYear(date)
        if (key == lastHeaderDate) return
        lastHeaderDate = key
        changesObserver?.onWeekMonthYearChanged(
            CalendarDateUtils.getWeekNumber(date),
            CalendarDateUtils.getMonthNumber(date),
            CalendarDateUtils.getMonthName(date),
            CalendarDateUtils.getYear(date),
            date
        )
    }
}
