package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The payment types of the report filter, one row each; a tap reports the row's position. */
class PaymentTypeAdapter(
    private val types: Array<String>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<PaymentTypeAdapter.TypeViewHolder>() {

    class TypeViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun getItemCount(): Int = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        return TypeViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
        holder.textView.text = types[position]
        holder.textView.setOnClickListener {
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) onClick(current)
        }
    }
}
