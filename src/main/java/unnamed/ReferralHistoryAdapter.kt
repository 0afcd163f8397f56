/*
 * Binds referral items to list rows, reusing inflated rows through a holder stored in each view's
 * tag. Each row shows the referee name. When a first booking date exists, it shows the formatted
 * date and an active status; otherwise both views are hidden. Dates are formatted with the
 * presenter's hasMorePages() result passed to DateFormatter.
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

internal class ReferralHistoryAdapter(
        mContext: Context,
        presenter: ReferralHistoryViewModel
) : ArrayAdapter<ReferralItem>(mContext, 0) {

    private var context: Context? = mContext
    private val presenter: ReferralHistoryViewModel = presenter

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holderView: ViewHolder
        val view: View

        // A new row is inflated through the context's Activity layout inflater and its three text
        // views are cached in the tag. Recycled rows read the holder back.
        if (convertView == null) {
            holderView = ViewHolder()
            view = (context as Activity).layoutInflater.inflate(
                    R.layout.referral_history_item,
                    parent,
                    false
            )
            holderView.nameView = view.findViewById<View>(R.id.tvItemRefereeName) as TextView
            holderView.dateView = view.findViewById<View>(R.id.tvItemFirstCompletedDate) as TextView
            holderView.statusView = view.findViewById<View>(R.id.tvMoney) as TextView
            view.tag = holderView
        } else {
            view = convertView
            holderView = view.tag as ViewHolder
        }

        val referral = getItem(position)
        holderView.nameView!!.text = referral!!.refereeName

        if (referral.firstBookingDate != null) {
            holderView.dateView!!.text = DateFormatter
                    .format(referral.firstBookingDate!!, presenter.hasMorePages())
        } else {
            holderView.dateView!!.text = ""
        }

        // Visibility is set explicitly because a recycled row may have been hidden by an earlier
        // item with no booking date.
        if (referral.firstBookingDate != null) {
            holderView.statusView?.let { UiUtils.makeVisible(it) }
            holderView.statusView?.text = getContext().getString(R.string.active)
            holderView.dateView?.let { UiUtils.makeVisible(it) }
            holderView.dateView!!.text = DateFormatter
                    .format(referral.firstBookingDate!!, presenter.hasMorePages())
        } else {
            holderView.statusView?.let { UiUtils.gone(it) }
            holderView.dateView?.let { UiUtils.gone(it) }
        }

        return view
    }

    /**
     * Holds the looked-up text views so findViewById runs once per inflated row.
     */
    private inner class ViewHolder {
        var nameView: TextView? = null
        var dateView: TextView? = null
        var statusView: TextView? = null
    }

}
