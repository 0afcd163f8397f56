/*
 * Fills receipt list rows from Receipt items. getView inflates receipt_item only when there is no
 * recycled row, caches its TextViews in a ViewHolder stored in the view's tag, and reuses that
 * holder for recycled rows. Each row then shows the booking id, completion time in the presenter's
 * time format, formatted total, status text and pickup. The destination row is shown only when a
 * destination exists.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivitra.applecabs.driver.R

/**
 * ReceiptAdapter - adapter of receipts
 */
class ReceiptAdapter(mContext: Context, private val presenter: BookingPresenter) : ArrayAdapter<Receipt?>(mContext, 0) {
    /**
     * getView casts this to Activity to reach layoutInflater, so the adapter must be built with an
     * Activity context.
     */
    private var context: Context? = mContext

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val view: View
        // A new row does the findViewById lookups once, and the tag lets later reuse skip them.
        if (convertView == null) {
            viewHolder = ViewHolder()
            view = (context as Activity).layoutInflater.inflate(R.layout.receipt_item, parent, false)!!
            viewHolder.bookIdView = view.findViewById<View>(R.id.tvBookID) as TextView
            viewHolder.timeView = view.findViewById<View>(R.id.tvTime) as TextView
            viewHolder.totalView = view.findViewById<View>(R.id.tvTotal) as TextView
            viewHolder.statusView = view.findViewById<View>(R.id.tvStatus) as TextView
            viewHolder.pickupView = view.findViewById<View>(R.id.tvPickup) as TextView
            viewHolder.destinationView = view.findViewById<View>(R.id.tvDestination) as TextView
            viewHolder.extraDestinationView = view.findViewById<View>(R.id.tvExtraDestination) as TextView
            view.tag = viewHolder
        } else {
            // A recycled view must come from the branch above; a view without a ViewHolder tag
            // would fail this cast.
            viewHolder = convertView.tag as ViewHolder
            view = convertView
        }

        // The item, its bookId and its completedTime must be non-null, or the !! throws.
        val receipt = getItem(position)!!
        // For example, bookId 123 shows as "#123".
        viewHolder.bookIdView!!.text = "#" + receipt.bookId!!
        viewHolder.timeView!!.text = DateFormatter.formatTime(receipt.completedTime!!, receipt.timeZoneDestination, presenter.timeFormat())
        viewHolder.totalView!!.text = CurrencyHelper.formatCurrency(receipt.currencyISO, receipt.total)
        viewHolder.statusView!!.text = Receipt.statusText(receipt.transactionStatus, receipt.canceller)
        viewHolder.pickupView!!.text = receipt.pickup
        // Both branches set visibility because a recycled row may still be hidden from an earlier
        // receipt that had no destination.
        if (receipt.destination.isNullOrEmpty()) {
            UiUtils.gone(viewHolder.destinationView!!)
        } else {
            UiUtils.makeVisible(viewHolder.destinationView!!)
            viewHolder.destinationView!!.text = receipt.destination
        }
        return view
    }

    /**
     * Holds the row's TextViews, which stay null until the row is first inflated.
     */
    inner class ViewHolder {
        var bookIdView: TextView? = null
        var timeView: TextView? = null
        var totalView: TextView? = null
        var statusView: TextView? = null
        var pickupView: TextView? = null
        var destinationView: TextView? = null
        var extraDestinationView: TextView? = null
    }
}
