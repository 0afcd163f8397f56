package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity
import com.mivitra.applecabs.driver.R
import javax.inject.Inject

/**
 * The emergency contacts list: a tap opens the contact for editing, Add opens an empty form. The
 * list reloads each time the screen returns to the foreground, so saved changes show.
 */
class EmergencyFragment @Inject constructor() : AppFragment<EmergencyViewModel>() {

    private val contacts = ArrayList<EmergencyContact>()

    override val layoutResId: Int get() = R.layout.emergency_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActivityTitle(getString(R.string.emergency_contacts))
        val adapter = ContactsAdapter(contacts) { contact ->
            startActivity(EmergencyAddActivity.newIntent(requireContext(), contact))
        }
        view.findViewById<RecyclerView>(R.id.rvContacts).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        view.findViewById<Button>(R.id.btnAddContact).setOnClickListener {
            startActivity(Intent(requireContext(), EmergencyAddActivity::class.java))
        }
        presenter!!.contactsLiveData.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                activity?.showToastRes(R.string.error_server_unavailable, true)
            } else {
                contacts.clear()
                contacts.addAll(it)
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        presenter?.loadContacts()
    }
}
