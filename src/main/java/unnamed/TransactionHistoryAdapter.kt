/*
 * Shows a list of transaction records as RecyclerView rows, one row per item. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder passes the item at that position to the holder's
 * bind. bind fills the date, a type label, a detail text and a coloured amount. Each choice is
 * keyed on the item's type, lowercased with Locale.US, so "NetEarning" and "netearning" select the
 * same branch.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import java.util.Locale

class TransactionHistoryAdapter(
    private val items: List<TransactionHistoryResponse.TransactionItem>,
    private val showTime: Boolean
) : RecyclerView.Adapter<TransactionHistoryAdapter.TransactionViewHolder>() {

    inner class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @SuppressLint("SetTextI18n")
        fun bind(item: TransactionHistoryResponse.TransactionItem) {
            itemView.apply {
                item.date?.let {
                    // showTime is fixed per adapter and goes straight to the formatter, so every
                    // row uses the same format.
                    findViewById<TextView>(R.id.tvDate).text = DateFormatter.formatDate(it, showTime)
                }
                findViewById<TextView>(R.id.tvStatus).text = context.getString(getTypeLabelRes(item.type!!))
                // Earning types show the booking id after "#", updatedbalance and payout show the
                // reason text, bankaccount shows the receiver account after "*", and any other
                // type shows an empty string.
                findViewById<TextView>(R.id.tvReason).text =
                    when(item.type?.lowercase(Locale.US)){
                        "netearning", "tipaftercompleted", "referralearning" -> {
                            "#${item.bookId}"
                        }
                        "updatedbalance", "payout"-> {
                            item.reason
                        }
                        "bankaccount" ->{
                            "*${item.receiverAccount}"
                        }
                        else -> ""
                    }
                val textColor = findViewById<TextView>(R.id.tvAmount)
                // Outgoing transfers are shown negative in red; signed types are coloured by the amount's sign
                when (item.type?.lowercase(Locale.US)) {
                    "netearning", "tipaftercompleted" -> {
                        // The check is strictly greater than zero. An amount of 0 takes the else
                        // branch and is drawn in #F9645B.
                        if (item.amount > 0) {
                            textColor.text = CurrencyHelper.formatCurrency(item.currencyISO, item.amount)
                            textColor.setTextColor(Color.parseColor("#59A902"))
                        }
                        else{
                            textColor.text = CurrencyHelper.formatCurrency(item.currencyISO, item.amount)
                            textColor.setTextColor(Color.parseColor("#F9645B"))
                        }
                    }
                    "updatedbalance" -> {
                        if (item.amount > 0) {
                            textColor.text = CurrencyHelper.formatCurrency(item.currencyISO, item.amount)
                            textColor.setTextColor(Color.parseColor("#59A902"))
                        }
                        else{
                            textColor.text = CurrencyHelper.formatCurrency(item.currencyISO, item.amount)
                            textColor.setTextColor(Color.parseColor("#F9645B"))
                        }
                    }
                    "payout", "creditwallet", "bankaccount"->{
                        // The minus sign is added in front of whatever the formatter returns,
                        // whatever the amount's sign.
                        textColor.text = "-${CurrencyHelper.formatCurrency(item.currencyISO, item.amount)}"
                        textColor.setTextColor(Color.parseColor("#F9645B"))
                    }
                    else -> {
                        // Types not listed, including referralearning, show the formatted amount
                        // in #59A902 regardless of sign.
                        textColor.text = CurrencyHelper.formatCurrency(item.currencyISO, item.amount)
                        textColor.setTextColor(Color.parseColor("#59A902"))
                    }
                }
            }
        }
    }

    // Maps a transaction type to the string resource of its label
    private fun getTypeLabelRes(type: String): Int {
        // Lowercasing with a fixed locale keeps the match independent of the device language.
        // Unknown types fall back to the net earning label.
        return when (type.lowercase(Locale.US)) {
            "tipaftercompleted" -> R.string.tip_after_ride
            "updatedbalance" -> R.string.type_update_balance
            "payout" -> R.string.type_payout
            "referralearning" -> R.string.referral_earning
            "creditwallet" -> R.string.transfer_to_credit_wallet
            "bankaccount" -> R.string.type_update_balance
            else -> R.string.net_earning
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.transaction_history_item, parent, false)
        return TransactionViewHolder(view)
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        // position is assumed to be within the bounds reported by getItemCount.
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
