package unnamed

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R

/**
 * Rows of the notifications inbox: subject over date. Unread messages show in bold and selected
 * ones (for deletion) on a highlighted background. is24Hour picks the date's time format.
 */
class NotificationAdapter(private val is24Hour: Boolean) : RecyclerView.Adapter<NotificationAdapter.InboxViewHolder>() {

    private val items = ArrayList<InboxEvent>()
    private val selected = HashSet<InboxEvent>()

    class InboxViewHolder(row: LinearLayout, val subject: TextView, val date: TextView) : RecyclerView.ViewHolder(row)

    fun setItems(list: List<InboxEvent>) {
        items.clear()
        items.addAll(list)
    }

    fun setSelected(list: List<InboxEvent>) {
        selected.clear()
        selected.addAll(list)
    }

    fun removeItem(item: InboxEvent) {
        items.remove(item)
        selected.remove(item)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxViewHolder {
        val context = parent.context
        val padding = context.resources.getDimensionPixelSize(R.dimen.pad_8)
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(2 * padding, padding, 2 * padding, padding)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val subject = TextView(context)
        val date = TextView(context)
        row.addView(subject)
        row.addView(date)
        return InboxViewHolder(row, subject, date)
    }

    override fun onBindViewHolder(holder: InboxViewHolder, position: Int) {
        val item = items[position]
        holder.subject.text = item.subject
        holder.subject.setTypeface(null, if (item.isRead) Typeface.NORMAL else Typeface.BOLD)
        holder.date.text = item.createdDate?.let { DateFormatter.formatDateTime(it, is24Hour) }
        holder.itemView.setBackgroundColor(
            if (item in selected) ContextCompat.getColor(holder.itemView.context, R.color.bgButtonMore) else 0
        )
    }
}
