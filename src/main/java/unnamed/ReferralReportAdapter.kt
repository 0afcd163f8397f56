/*
 * An ArrayAdapter that shows ReferralReport rows. Each row view is inflated once, and its text
 * views are kept in a ViewHolder stored in the view's tag so that recycled views can be refilled
 * without lookups. A row shows the date formatted with the presenter's logged-in flag, the booking
 * id, the passenger, two amounts formatted without a currency symbol, and a note describing the
 * referral rule. Rows alternate between two background colours.
 */
package unnamed

import androidx.core.content.ContextCompat
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivitra.applecabs.driver.R

class ReferralReportAdapter(
        mContext: Context,
        private val presenter: ReferralReportDetailViewModel
        ) : ArrayAdapter<ReferralReport>(mContext, 0) {

    /**
     * This context must be an Activity, because getView casts it to get the layout inflater.
     */
    private var activityContext: Context = mContext

    /**
     * referralType "percent" is matched ignoring case; any other value, null included, gives the
     * fixed-amount text. The percent case requires currencyISO and isReferralMaxAmount to be
     * non-null.
     */
    private fun formatReferralEarning(od: ReferralReport): String {
        return if ("percent".equals(od.referralType, ignoreCase = true)) {
            val rate = CurrencyHelper.formatCurrencyWithoutSymbol(od.currencyISO!!, od.referralPercent)
            if (od.isReferralMaxAmount!!) {
                val maxAmount = CurrencyHelper.formatCurrencyWithoutSymbol(od.currencyISO!!, od.referralMaxAmount)
                context.getString(R.string.referral_earning_percent_limit, rate, maxAmount)
            } else {
                context.getString(R.string.referral_earning_percent, rate)
            }
        } else {
            context.getString(R.string.fixed_amount)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder: ViewHolder? = null
        val view: View
        if (convertView == null) {
            holder = ViewHolder()
            view = (activityContext as Activity).layoutInflater.inflate(R.layout.referral_report_item, parent, false)!!
            holder.dateView = view.findViewById(R.id.tvItemDate)
            holder.bookIdView = view.findViewById(R.id.tvItemBookId)
            holder.passengerView = view.findViewById(R.id.tvItemPassenger)
            holder.subtotalView = view.findViewById(R.id.tvItemSubtotal)
            holder.referralEarningView = view.findViewById(R.id.tvItemReferralEarning)
            holder.noteView = view.findViewById(R.id.tvItemNote)
            view.tag = holder
        } else {
            // A recycled view always carries the ViewHolder set in the branch above, so this cast
            // relies on every row having been inflated by this adapter.
            holder = convertView.tag as ViewHolder
            view = convertView
        }
        val od = getItem(position)
        // The item, and later its currencyISO, are dereferenced with !!, so a null there throws.
        // The date is turned into a string before it is formatted.
        var tempDate = DateFormatter.formatDate(od!!.date.toString(), presenter.isLoggedIn())

        holder.dateView.text = tempDate
        holder.bookIdView.text = od.bookingId
        holder.passengerView.text = od.customerName
        holder.subtotalView.text = CurrencyHelper.formatCurrencyWithoutSymbol(od.currencyISO!!, od.subTotalAfterPromotion)
        holder.referralEarningView.text = CurrencyHelper.formatCurrencyWithoutSymbol(od.currencyISO!!, od.referralEarning)
        holder.noteView.text = formatReferralEarning(od)
        // The colour is set on every call, because recycled views keep their old background. Even
        // positions get windowBackground and odd positions get bgButtonMore.
        if (position % 2 == 0)
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackground))
        else
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.bgButtonMore))

        return view
    }

    /**
     * All of its fields are assigned in the inflate path of getView before the holder is stored in
     * the tag.
     */
    class ViewHolder {
        lateinit var dateView : TextView
        lateinit var bookIdView : TextView
        lateinit var passengerView : TextView
        lateinit var subtotalView : TextView
        lateinit var referralEarningView : TextView
        lateinit var noteView : TextView
    }
}
