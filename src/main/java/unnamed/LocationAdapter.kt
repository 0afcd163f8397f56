/*
 * Fills list rows with each location item's name. It reuses recycled row views and caches their
 * text view in the row's tag, so the lookup happens once per inflated row.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivitra.applecabs.driver.R

class LocationAdapter(@JvmField var mContext: Context) : ArrayAdapter<LocationItem>(mContext, 0) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val row: View

        if(convertView == null) {
            holder = ViewHolder()
            // mContext must be an Activity, because any other Context fails this cast when a new
            // row is inflated.
            row = (mContext as Activity).layoutInflater.inflate(R.layout.search_location_item, parent, false)
            holder.nameView = row.findViewById<View>(R.id.tvNameLocation) as TextView
            row.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            row = convertView
        }

        val item = getItem(position)
        holder.nameView!!.text = item!!.name

        return row
    }

    inner class ViewHolder {
        var nameView: TextView? = null
    }
}
