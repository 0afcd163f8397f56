/*
 * Fills list rows from settlement records, one record per row, showing the settled date, the
 * covered date range and the paid amount. A row is inflated only when no recycled view is passed
 * in. Its text views are cached in a ViewHolder stored as the view's tag. Dates are formatted
 * using the view model's settlement flag, and rows alternate between two background colours.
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

class SettlementAdapter : ArrayAdapter<SettlementItem> {


    val currency : String?


    @SuppressLint("StaticFieldLeak")
    private var context: Context?
    val presenter : SettlementReportViewModel

    /**
     * The context must be an Activity, because getView casts it to one to reach the layout
     * inflater. Currency defaults to USD only when the argument is omitted, and it must be
     * non-null by the time rows are drawn.
     */
    constructor(
        mContext: Context,
        presenter: SettlementReportViewModel,
        currency: String? = "USD"
    ) : super(mContext, 0) {
        context = mContext
        this.presenter = presenter
        this.currency = currency

    }

    inner class ViewHolder{
        var dateView : TextView? = null
        var rangeView : TextView? = null
        var amountView : TextView? = null
    }

    @SuppressLint("SetTextI18n")
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val holder : ViewHolder
        var v = convertView
        if (v == null) {
            holder=ViewHolder()

            v = (context as Activity).layoutInflater.inflate(
                R.layout.item_settlement, parent, false
            )

            holder.dateView=v.findViewById(R.id.tvItemDate) as TextView
            holder.rangeView=v.findViewById(R.id.tvItemDateRange) as TextView
            holder.amountView=v.findViewById(R.id.tvTitleTotalAmount) as TextView




            v.tag=holder

        }else{
            // A recycled view carries the holder that was set when it was first inflated.
            holder=v.tag as ViewHolder
        }
        val item = getItem(position)
        item?.let{settleItem ->

            val rangeFrom = DateFormatter.format(settleItem.rangeFrom, presenter.isSettlementEnabled)

            val rangeTo = DateFormatter.format(settleItem.rangeTo, presenter.isSettlementEnabled)

            val dateRange = rangeFrom + "\n" + rangeTo
            holder.rangeView!!.text = dateRange

            val settledDate = DateFormatter.format(settleItem.settledDate, presenter.isSettlementEnabled)
            val dateSettled = settledDate
            holder.dateView!!.text = dateSettled
            holder.amountView!!.text = CurrencyHelper.formatCurrencyWithoutSymbol(currency!!, settleItem.paidAmount)
        }

        // Even positions get the window background and odd positions get the other colour.
        if (position % 2 == 0) {
            v?.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground))
        } else {
            v?.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bgButtonMore))
        }
        return v!!
    }


}
