/*
 * Supplies country rows for a spinner-style list built on ArrayAdapter, filling each row with the
 * country's name, its code string and a flag drawable. getView and getDropDownView follow the same
 * pattern: a new country_item row gets a ViewHolder stored in its tag, and a recycled row reads
 * that holder back. The two methods look up the flag view by different ids, image for the dropdown
 * and tvFlag for the closed view.
 */
package unnamed

import com.mivitra.lib.library.Country
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.mivitra.applecabs.driver.R

/**
 * Resource id 0 is passed because both view methods inflate country_item themselves.
 */
class CountryAdapter(context: Context) : ArrayAdapter<Country>(context, 0) {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.country_item, parent, false)
            holder = ViewHolder()
            holder.flagView = view.findViewById(R.id.image) as ImageView
            holder.nameView = view.findViewById(R.id.country_name) as TextView
            holder.codeView = view.findViewById(R.id.country_code) as TextView
            view.tag = holder
        } else {
            view = convertView
            // Assumes every recycled row came from this adapter, so its tag is always a
            // ViewHolder.
            holder = convertView.tag as ViewHolder
        }
        val country = getItem(position)
        // Rows are filled only for non-null items.
        if(null!=country) {
            holder.nameView!!.text = country.mName
            holder.codeView!!.text = country.mCountryCodeStr
            // The flag is applied as a background, using the resource id Country returns for this
            // context.
            holder.flagView!!.setBackgroundResource(country.getResId(context))
        }
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            // This a new view we inflate the new layout
           view = inflater.inflate(R.layout.country_item, parent, false)
            // Now we can fill the layout with the right values
            holder = ViewHolder()
            holder.nameView = view.findViewById(R.id.country_name) as TextView
            holder.codeView = view.findViewById(R.id.country_code) as TextView
            holder.flagView = view.findViewById(R.id.tvFlag) as ImageView
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val country = getItem(position)
        if(null!=country) {
            holder.nameView!!.text = country.mName
            holder.codeView!!.text = country.mCountryCodeStr
            holder.flagView!!.setBackgroundResource(country.getResId(context))
        }
        return view
    }

    /**
     * Caches the three child views so a recycled row skips findViewById.
     */
    internal inner class ViewHolder {
        var nameView: TextView? = null
        var codeView: TextView? = null
        var flagView: ImageView? = null
    }

}
