/*
 * Backs a RecyclerView list of license plates that has one selectable row and can be narrowed by
 * vehicle type and by plate-number text. displayedPlates is what the list shows. originalPlates is
 * a full snapshot, copied from displayedPlates on the first filter call, and every later filter
 * runs against it. filterPlates applies type and text together on the calling thread. getFilter
 * filters by text in the background, then reapplies the type saved by the last filterPlates call.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import kotlinx.android.synthetic.main.license_plate_item.view.*
import java.util.ArrayList
import java.util.Locale

class LicensePlateAdapter : RecyclerView.Adapter<LicensePlateAdapter.PlateViewHolder>(), Filterable {
    /**
     * "All" turns the type check off; any other value must equal LicensePlate.type exactly.
     */
    private var vehicleFilter = "All"
    /**
     * Stays null until the first filter, so plates added before then live only in displayedPlates,
     * which the snapshot then copies.
     */
    private var originalPlates: MutableList<LicensePlate>? = null
    private var displayedPlates: MutableList<LicensePlate> = mutableListOf()
    private var selectedId: String? = null

    override fun getItemCount() = displayedPlates.size

    fun addPlates(collection: List<LicensePlate>) {
        displayedPlates.addAll(collection)
        // Once a snapshot exists, new plates go into both lists, so they show now and are kept
        // through later filters.
        originalPlates?.addAll(collection)
        notifyDataSetChanged()
    }

    /**
     * Positions index the currently filtered list, not the snapshot.
     */
    fun getItem(position: Int) = displayedPlates[position]

    override fun onBindViewHolder(holder: PlateViewHolder, position: Int) {
        holder.bind(displayedPlates[holder.adapterPosition])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PlateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.license_plate_item, parent, false))

    fun filterPlates(filterVehicle: String, search: String){
        vehicleFilter = filterVehicle
        if (originalPlates==null) originalPlates = displayedPlates.toMutableList()
        var filteredPlate = originalPlates!!.filter {v ->
            (vehicleFilter=="All") || (v.type==vehicleFilter)
        }
        // Case-insensitive substring match. When search text is given, plates whose number is null
        // or empty are dropped.
        if (search.isNotEmpty()){
            filteredPlate = filteredPlate.filter {v ->
                v.plateNumber?.lowercase(Locale.US)?.isNotEmpty() == true &&
                        v.plateNumber!!.lowercase(Locale.US).contains(search.lowercase(Locale.US))
            }
        }
        displayedPlates = filteredPlate.toMutableList()
        notifyDataSetChanged()
    }

    fun setSelectedId(id: String?) {
        selectedId = id
    }

    fun getSelectedId(): String? = selectedId

    override fun getFilter(): Filter = object : Filter(){
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val result = FilterResults()
            if (originalPlates==null) originalPlates = ArrayList(displayedPlates)
            // Empty text restores a copy of the full snapshot, and publishResults still applies
            // the type filter to it.
            if (constraint.isEmpty()) {
                result.values = ArrayList(originalPlates!!)
                result.count = originalPlates!!.size
            } else {
                val filterText = constraint.toString().lowercase(Locale.US)
                val filtered = originalPlates!!.filter {v ->
                    v.plateNumber?.lowercase(Locale.US)?.isNotEmpty() == true &&
                            v.plateNumber!!.lowercase(Locale.US).contains(filterText)
                }
                result.values = ArrayList(filtered)
                result.count = filtered.size
            }
            return result
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // The type filter is reapplied here so that a text filter does not undo the type
            // chosen in filterPlates.
            @Suppress("UNCHECKED_CAST")
            val filteredList = (results.values as MutableList<LicensePlate>).filter {v ->
                (vehicleFilter=="All") || (v.type==vehicleFilter)
            }
            displayedPlates = ArrayList(filteredList)
            notifyDataSetChanged()
        }
    }


    inner class PlateViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(item: LicensePlate) {
            itemView.tvCarType.text = item.type
            itemView.tvPlate.text = item.plateNumber
            itemView.rbSelect.isChecked = selectedId?.equals(item._id) == true
            itemView.addOnClick {
                // Rebinding every row unchecks the previously selected one, because the selection
                // lives only in selectedId.
                selectedId = item._id
                notifyDataSetChanged()
            }
        }
    }
}
