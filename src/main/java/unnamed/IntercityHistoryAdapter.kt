package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivitra.applecabs.driver.R

/** Rows of the intercity receipts tab: book id, passenger, payment method, promo and fare. */
class IntercityHistoryAdapter(
    private val activity: Activity,
    private val presenter: BookingPresenter
) : ArrayAdapter<Receipt>(activity, 0) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.intercity_completed_trip_item, parent, false)
        val receipt = getItem(position) ?: return view
        view.findViewById<TextView>(R.id.tvBookId).text = String.format("#%s", receipt.bookId)
        view.findViewById<TextView>(R.id.tvPaxName).text =
            if (receipt.psgName.isNullOrEmpty()) activity.getString(R.string.no_name) else receipt.psgName
        view.findViewById<TextView>(R.id.tvMethod).text = receipt.transactionStatus
        view.findViewById<TextView>(R.id.tvPromo).text = CurrencyHelper.formatCurrency(receipt.currencyISO, receipt.promoAmount)
        view.findViewById<TextView>(R.id.tvFare).text = CurrencyHelper.formatCurrency(receipt.currencyISO, receipt.total)
        return view
    }
}
