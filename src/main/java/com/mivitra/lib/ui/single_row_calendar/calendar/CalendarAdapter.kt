package com.mivitra.lib.ui.single_row_calendar.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Date

/**
 * Items of the row calendar. The view type is the layout the view manager picks for the date and
 * its selection state, so selecting a date rebinds it with its selected layout.
 */
class CalendarAdapter(
    private val calendar: SingleRowCalendar
) : RecyclerView.Adapter<CalendarAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = calendar.dates.size

    override fun getItemViewType(position: Int): Int =
        calendar.viewManager!!.getItemLayoutId(position, calendar.dates[position], calendar.isSelected(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // With a known calendar width, seven days fill the row.
        if (calendar.viewSize > 0) {
            view.layoutParams = view.layoutParams.apply { width = calendar.viewSize / 7 }
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val date: Date = calendar.dates[position]
        calendar.viewManager!!.bindItemView(holder, date, position, calendar.isSelected(position))
        holder.itemView.setOnClickListener {
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) calendar.onItemClicked(current)
        }
    }
}
