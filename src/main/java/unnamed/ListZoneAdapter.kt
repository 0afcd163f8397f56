package unnamed

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/**
 * The market filter's operation zones, one checkbox per zone, checked when the zone is chosen.
 * Toggling a box reports the zone's index and new state; the caller updates the zone itself.
 */
class ListZoneAdapter(
    private val zones: List<ZoneInfo>,
    private val onCheckedChanged: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<ListZoneAdapter.ZoneViewHolder>() {

    class ZoneViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    override fun getItemCount(): Int = zones.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
        val checkBox = CheckBox(parent.context)
        checkBox.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ZoneViewHolder(checkBox)
    }

    override fun onBindViewHolder(holder: ZoneViewHolder, position: Int) {
        val zone = zones[position]
        // The listener is dropped while the recycled box takes this zone's state.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = zone.zoneName
        holder.checkBox.isChecked = zone.isCurrentZone == true
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) onCheckedChanged(index, isChecked)
        }
    }
}
