/*
 * Renders each booked service as one list row showing its name and its fee formatted with the
 * currency given at construction. Rows are recycled: a new row inflates the layout and keeps a
 * ViewHolder in its tag, while a reused row reads that holder back, so the two TextView lookups
 * happen once per row view.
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
 * The resource id passed to ArrayAdapter is 0 because getView inflates its own layout, and one
 * currency code serves every row.
 */
class AdditionalServicesCompletedAdapter(mContext: Context, private val currency: String)
    : ArrayAdapter<BookService>(mContext, 0) {

    inner class ViewHolder {
        var name: TextView? = null
        var value: TextView? = null
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val cv: View
        if (convertView == null) {
            // The context must be an Activity, since the cast fails with a ClassCastException for
            // any other Context.
            cv = (context as Activity).layoutInflater.inflate(
                R.layout.additional_services_completed_item, parent, false)!!
            viewHolder = ViewHolder()
            viewHolder.name = cv.findViewById<View>(R.id.tvAddlServiceName) as TextView
            viewHolder.value = cv.findViewById<View>(R.id.tvAddlServiceValue) as TextView
            cv.tag = viewHolder
        } else {
            cv = convertView
            viewHolder = cv.tag as ViewHolder
        }

        getItem(position)?.let {
            // The safe call plus == true treats a null type as not compulsory, so only a type
            // containing "Compulsory" gets the trailing asterisk.
            if (it.type?.contains("Compulsory") == true) {
                viewHolder.name!!.text = "${it.name}*"
            } else {
                viewHolder.name!!.text = it.name
            }
            viewHolder.value!!.text = CurrencyHelper.formatCurrency(currency, it.fee)
        }
        return cv
    }
}
