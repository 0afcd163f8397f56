package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a plain list of items (bookings, trips ...). The list methods do not
 * notify; callers call notifyDataSetChanged after changing the items.
 */
abstract class ItemListAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    @JvmField
    protected val items: MutableList<Any> = ArrayList()

    fun getItems(): MutableList<Any> = items

    fun getItem(position: Int): Any = items[position]

    override fun getItemCount(): Int = items.size

    /** Stable ids follow the item itself, so the same booking keeps its id across reloads. */
    override fun getItemId(position: Int): Long = items[position].hashCode().toLong()

    fun isEmpty(): Boolean = items.isEmpty()

    fun indexOf(item: Any?): Int = items.indexOf(item)

    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
    }

    fun addItem(item: Any) {
        items.add(item)
    }

    fun addAll(list: List<Any>) {
        items.addAll(list)
    }

    /** Puts [item] in place of the equal item already listed; an unlisted item is ignored. */
    fun replaceItem(item: Any) {
        val index = items.indexOf(item)
        if (index != -1) items[index] = item
    }

    fun update(item: Any) = replaceItem(item)

    fun remove(item: Any?) {
        items.remove(item)
    }

    fun removeAt(index: Int) {
        if (index in items.indices) items.removeAt(index)
    }

    fun clear() {
        items.clear()
    }

    fun reset() = clear()
}
