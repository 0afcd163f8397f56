package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The taxi-rank queues near the driver, one name a row; a tap picks the queue to join.
 */
class QueueAdapter(
    private val queues: List<Queue2>,
    private val onClick: (Queue2) -> Unit
) : RecyclerView.Adapter<QueueAdapter.QueueViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueueViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        return QueueViewHolder(view)
    }

    override fun onBindViewHolder(holder: QueueViewHolder, position: Int) {
        val queue = queues[position]
        holder.name.text = queue.name
        holder.itemView.setOnClickListener { onClick(queue) }
    }

    override fun getItemCount(): Int = queues.size

    class QueueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(android.R.id.text1)
    }
}
