package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** The driver's emergency contacts ({API}/api/v3/emergency/get_contacts). */
class EmergencyViewModel @Inject constructor() : AppViewModel() {

    /** The contacts, or null when they could not be loaded. */
    val contactsLiveData = SingleLiveEvent<List<EmergencyContact>?>()

    fun loadContacts() {
        showLoading()
        launchRequest(viewModelScope, request = { repository.fetchMarket() }, onSuccess = {
            hideLoading()
            // Any non-200 return code is handled the same as no result.
            contactsLiveData.value = if (it.returnCode == 200) it.response else null
        }, onError = {
            hideLoading()
            clearError()
            contactsLiveData.value = null
        })
    }
}
