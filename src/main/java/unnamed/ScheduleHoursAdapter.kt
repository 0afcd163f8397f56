/*
 * Shows one day's time slots as grid tiles, each with a capped seat count from the schedule map,
 * greyed out once past and highlighted when tapped. Binding turns a slot into an "hour:minute"
 * string. That string is the lookup key for the count and the value passed to onTimeSelected. A
 * tap stores the position in selectedPosition and rebinds every row, so only that tile shows the
 * selected look.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import unnamed.Schedule.TimeSlot
import java.util.Calendar
import java.util.Date

class ScheduleHoursAdapter(
    private val maxSeats: Double,
    private val scheduleTimes: HashMap<Any?, Any?>?,
    private val hours: List<TimeSlot>,
    private val isCompact: Boolean,
    private val timeZoneId: String?,
    private val baseDate: Date?,
    val onTimeSelected: (String) -> Unit
) : RecyclerView.Adapter<ScheduleHoursAdapter.ScheduleHourViewHolder>() {

    /**
     * -1 means no selection, so no tile gets the highlighted background until the first tap.
     */
    private var selectedPosition = -1
    private val screenWidth = Resources.getSystem().displayMetrics.widthPixels
    /**
     * About three and a half tiles fit across the full display; for example, 1080 px gives 308 px
     * per tile after toInt.
     */
    private val columnWidth = screenWidth / 3.5

    override fun getItemCount(): Int = hours.size

    override fun getItemId(position: Int): Long {
        return hours[position].hashCode().toLong()
    }

    override fun onBindViewHolder(holder: ScheduleHourViewHolder, position: Int) {
        holder.bind(scheduleTimes, hours[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleHourViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.schedule_hours_item, parent, false)
        // The cast assumes the RecyclerView uses a GridLayoutManager, and another layout manager
        // would throw here.
        val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        layoutParams.width = columnWidth.toInt()
        view.layoutParams = layoutParams
        return ScheduleHourViewHolder(view)
    }

    /**
     * Each position becomes its own view type, so a holder is only recycled for the same slot and
     * state left by bind, such as a visible seat label, stays with that slot.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ScheduleHourViewHolder(view: View): RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(
            scheduleTimes: HashMap<Any?, Any?>?,
            item: TimeSlot,
            position: Int
        ) {
            // For example, hour 9 with minute 5 gives "9:" plus the formatted minute; a null
            // minute counts as 0.
            val selected = "${item.hour}:${CurrencyHelper.formatInteger(item.minute ?: 0)}"
            if (scheduleTimes != null && scheduleTimes.isNotEmpty()) {
                // The slot string is converted to the compact time form before lookup, and the
                // stored value is cast to Double.
                val time = DateFormatter.formatTime(selected, isCompact = true)
                if (scheduleTimes.keys.contains(time)) {
                    // The shown count never exceeds maxSeats
                    val count = (scheduleTimes[time] as Double).let {
                        if (it > maxSeats) {
                            maxSeats
                        }
                        else {
                            it
                        }
                    }
                    if (count != 0.0) {
                        with (itemView.findViewById<TextView>(R.id.tvSeatNumber)) {
                            UiUtils.makeVisible(this)
                            text = count.toInt().toString()
                        }
                    }
                }
            }
            // Places the slot on baseDate's day, then shifts it into timeZoneId so it can be
            // compared with the current time; past slots are disabled.
            val today = Calendar.getInstance()
            today.time = baseDate
            today[Calendar.HOUR_OF_DAY] = item.hour ?: 0
            today[Calendar.MINUTE] = item.minute ?: 0
            val date = DateFormatter.toTimeZone(DateFormatter.toUtc(today.time), timeZoneId)
            if (date.before(Date())) {
                itemView.isEnabled = false
                with (itemView.findViewById<TextView>(R.id.tvTime)) {
                    setTextColor(Color.parseColor("#575D6A"))
                }
                with (itemView.findViewById<TextView>(R.id.tvTimeFormat)) {
                    setTextColor(Color.parseColor("#575D6A"))
                }
                itemView.background = UiUtils.getDrawables(itemView.context, R.drawable.bg_disable)
            }
            else {
                itemView.isEnabled = true
                if (position == selectedPosition) {
                    itemView.background = UiUtils.getDrawables(itemView.context, R.drawable.bg_blue)
                    itemView.findViewById<TextView>(R.id.tvTimeFormat).apply {
                        setTextColor(UiUtils.getColors(itemView.context, R.color.line))
                    }
                }
                else {
                    itemView.background = UiUtils.getDrawables(itemView.context, R.drawable.bg_grey)
                    itemView.findViewById<TextView>(R.id.tvTimeFormat).apply {
                        setTextColor(UiUtils.getColors(itemView.context, R.color.text_sank))
                    }
                }
            }
            val text = DateFormatter.formatDate(date, isCompact, timeZoneId)
            // In compact mode tvTime gets the whole formatted text; otherwise the suffix is split
            // off into tvTimeFormat and removed from tvTime.
            if (isCompact) {
                UiUtils.gone(itemView.findViewById(R.id.tvTimeFormat))
                itemView.findViewById<TextView>(R.id.tvTimeFormat).text = ""
                itemView.findViewById<TextView>(R.id.tvTime).text = text
            }
            else {
                UiUtils.makeVisible(itemView.findViewById(R.id.tvTimeFormat))
                val suffix = DateFormatter.formatTimeSuffix(text)
                itemView.findViewById<TextView>(R.id.tvTimeFormat).text = suffix
                itemView.findViewById<TextView>(R.id.tvTime).text = text.replace(suffix, "")
            }
            // adapterPosition is -1 when the holder is detached; notifyDataSetChanged rebinds all
            // rows so the earlier selection loses its highlight.
            UiUtils.addOnClick(itemView) {
                if (adapterPosition != -1) {
                    onTimeSelected.invoke(selected)
                }
                selectedPosition = adapterPosition
                notifyDataSetChanged()
            }
        }
    }
}
