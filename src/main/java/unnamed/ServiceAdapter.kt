package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R

/**
 * The additional services of a booking with their fees. With readOnly false the driver can switch
 * optional services on and off (BookService.active); compulsory ones (type containing "Compulsory",
 * shown with a trailing "*") always stay on.
 */
class ServiceAdapter(
    private val services: List<BookService>,
    private val currencyISO: String?,
    private val readOnly: Boolean
) : RecyclerView.Adapter<ServiceAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvAddlServiceName)
        val value: TextView = view.findViewById(R.id.tvAddlServiceValue)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.additional_services_completed_item, parent, false))

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service = services[position]
        val compulsory = service.type?.contains("Compulsory") == true
        holder.name.text = if (compulsory) "${service.name}*" else service.name
        holder.value.text = CurrencyHelper.formatCurrency(currencyISO, service.fee)
        // Switched-off services are dimmed.
        holder.itemView.alpha = if (service.active || compulsory) 1f else 0.4f
        if (readOnly || compulsory) {
            holder.itemView.setOnClickListener(null)
        } else {
            holder.itemView.setOnClickListener {
                service.active = !service.active
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int = services.size
}
