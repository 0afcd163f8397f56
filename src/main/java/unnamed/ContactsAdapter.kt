package unnamed

import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView

/**
 * The emergency contacts of the SOS dialog, one button each; a tap hands the contact to onClick,
 * which calls it. The list is read live, so callers refill it in place and the rows follow.
 */
class ContactsAdapter(
    private val contacts: List<EmergencyContact>,
    private val onClick: (EmergencyContact) -> Unit
) : RecyclerView.Adapter<ContactsAdapter.ViewHolder>() {

    class ViewHolder(val button: Button) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val button = Button(parent.context)
        button.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ViewHolder(button)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contacts[position]
        holder.button.text = contact.name
        holder.button.setOnClickListener { onClick(contact) }
    }

    override fun getItemCount(): Int = contacts.size
}
