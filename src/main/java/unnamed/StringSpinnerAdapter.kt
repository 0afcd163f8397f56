/*
 * Shows plain strings in a spinner, using the item_spinner row for both the closed view and each
 * drop-down entry. Both methods reuse the row passed in and reach its TextView through the
 * ViewHolder stored in the row's tag, inflating a new row only when none is given.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivitra.applecabs.driver.R

class StringSpinnerAdapter(context: Context) : ArrayAdapter<String>(context, 0) {
    inner class ViewHolder {
        var textView: TextView? = null
    }

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        var view: View? = view
        val viewHolder: ViewHolder
        if (null == view) {
            // The adapter's context must be an Activity, since its layout inflater creates the
            // row.
            view = (context as Activity).layoutInflater.inflate(R.layout.item_spinner, parent, false)
            viewHolder = ViewHolder()
            viewHolder.textView = view!!.findViewById(R.id.spinnerTextCab) as TextView
            view.tag = viewHolder
        } else {
            // Any reused row must have come from this adapter, so its tag holds a ViewHolder.
            viewHolder = view.tag as ViewHolder
        }
        // Every added item must be non-null, or this assertion throws.
        val data = getItem(position)!!
        viewHolder.textView!!.text = data
        return view
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var view: View? = view
        val viewHolder: ViewHolder
        if (null == view) {
            // Same inflation as getDropDownView, so the selected item looks like the list rows.
            view = (context as Activity).layoutInflater.inflate(R.layout.item_spinner, parent, false)
            viewHolder = ViewHolder()
            viewHolder.textView = view!!.findViewById(R.id.spinnerTextCab) as TextView
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as ViewHolder
        }
        val data = getItem(position)!!
        viewHolder.textView!!.text = data
        return view
    }
}
