/*
 * Binds a list of transaction history entries into transaction_history_item rows showing a date, a
 * status label, a reason and a signed amount. The entry's numeric type drives both
 * resolveStatusLabel and the reason text built in bind. Tapping the reason passes its displayed
 * text to the onItemClick callback given at construction.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView

class TransactionHistoryAdapter2(
    private val items: List<TransactionHistory>,
    private val use24HourFormat: Boolean,
    private val onItemClick: (String) -> Unit
) : RecyclerView.Adapter<TransactionHistoryAdapter2.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: TransactionHistory, onClick: (String) -> Unit) {
            itemView.apply {
                // Date
                item.dateAndTime?.let { date ->
                    findViewById<TextView>(R.id.tvDate).text =
                        DateFormatter.formatDateTime(date, use24HourFormat)
                }

                // Status
                findViewById<TextView>(R.id.tvStatus).text =
                    if (resolveStatusLabel(item.type) == 0) ""
                    else context.getString(resolveStatusLabel(item.type))

                // Reason
                val reasonView = findViewById<TextView>(R.id.tvReason)
                // Each type has its own reason format, and unknown types show an empty reason.
                val reasonText = when (item.type) {
                    0 -> {
                        // Reasons longer than four characters are masked to their last four, so
                        // "123456789" becomes credit_card + " *6789"; shorter or null reasons are
                        // appended whole.
                        item.reason?.takeIf { it.isNotEmpty() && it.length > 4 }?.let {
                            "${context.getString(R.string.credit_card)} *" + it.substring(it.length - 4)
                        } ?: "${context.getString(R.string.credit_card)}${item.reason.orEmpty()}"
                    }

                    // Type 1 shows the raw reason, which may be null.
                    1 -> item.reason
                    2 -> "#${item.reason.orEmpty()}"
                    3 -> context.getString(R.string.gcash_reason, item.reason.orEmpty())
                    4 -> context.getString(R.string.transfer_credit)
                    5 -> {
                        if (item.channelLog.isNullOrEmpty()) {
                            context.getString(R.string.molpay_reason, item.reason.orEmpty())
                        } else {
                            // With a channel log of "FPX" and a reason of "42", this reads "FPX
                            // (RP #42)".
                            String.format("%s (RP #%s)", item.channelLog, item.reason.orEmpty())
                        }
                    }
                    6, 7 -> {
                        // A null or empty reason falls back to the booking id prefixed with #.
                        if (!item.reason.isNullOrEmpty()) item.reason
                        else "#${item.bookingId}"
                    }
                    else -> ""
                }
                reasonView.text = reasonText
                reasonView.addOnClick {
                    // Passes the displayed text rather than the raw reason field, so masked or
                    // formatted values reach the callback.
                    onClick(reasonView.text.toString())
                }

                // Amount
                findViewById<TextView>(R.id.tvAmount).apply {
                    text = CurrencyHelper.formatCurrency(item.currency, item.amount)
                    // Zero and positive amounts are shown in green, and negative ones in red.
                    setTextColor(
                        Color.parseColor(
                            if (item.amount >= 0) "#59A902" else "#F9645B"
                        )
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.transaction_history_item, parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], onItemClick)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Returns 0 for unknown types, which bind treats as an empty status instead of passing it to
     * getString.
     */
    private fun resolveStatusLabel(type: Int) = when (type) {
        0, 3, 4, 5 -> R.string.top_up
        1 -> R.string.edit_balance
        2 -> R.string.book_deduction
        6, 7 -> R.string.cash_in_lieu_debit
        else -> 0
    }
}
