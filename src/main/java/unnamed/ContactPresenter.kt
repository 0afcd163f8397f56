package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.library.Country
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Add or edit one emergency contact: the country picker (list, search, selection), and saving or
 * deleting the contact. viewStateLiveData is 2 for the contact form and 1 for the country list.
 */
class ContactPresenter @Inject constructor() : AppViewModel() {

    val countriesLiveData = SingleLiveEvent<List<Country>>()
    val selectedCountryLiveData = SingleLiveEvent<Country?>()
    val defaultCountryLiveData = SingleLiveEvent<Country?>()
    val viewStateLiveData = SingleLiveEvent<Int>()
    /** The contact saved, or null when the server could not save it. */
    val contactSaveResultLiveData = SingleLiveEvent<Any?>()
    /** Fires once the contact was deleted. */
    val saveSuccessLiveData = SingleLiveEvent<Any?>()
    /** A message (string resource) to show. */
    val errorMessageLiveData = SingleLiveEvent<Int?>()

    private val countryList = ArrayList<Country>()
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (countryList.isEmpty()) loadCountries(context, null)
    }

    /**
     * Loads the country list. Without a selection yet, the device's country is selected; with an
     * iso (a contact's country), that country is published on defaultCountryLiveData.
     */
    private fun loadCountries(context: Context, iso: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            val (countries, byCode) = DeviceUtils.loadCountries(context)
            withContext(Dispatchers.Main) {
                countryList.clear()
                countryList.addAll(countries)
                countriesLiveData.value = countries
                if (selectedCountryLiveData.value == null) {
                    selectedCountryLiveData.value = primaryCountry(context, byCode[phoneNumberUtil.getCountryCodeForRegion(DeviceUtils.getPhoneCountryCode(context))])
                }
                if (iso != null) {
                    defaultCountryLiveData.value = countries.firstOrNull { it.mCountryISO.equals(iso, ignoreCase = true) }
                        ?: primaryCountry(context, byCode[phoneNumberUtil.getCountryCodeForRegion(iso)])
                }
            }
        }
    }

    /** The main country of a dialing code, or the resources' default country when the code has none listed. */
    private fun primaryCountry(context: Context, list: List<Country>?): Country? =
        if (list != null) list.firstOrNull { it.mPriority == 0 }
        else Country(context.getString(R.string.country_line), context.resources.getInteger(R.integer.country_num))

    /** Selects the country of a contact being edited (ISO region code, e.g. "US"). */
    fun setDefaultCountry(context: Context, iso: String) {
        loadCountries(context, iso)
    }

    fun onCountryClick() {
        viewStateLiveData.value = 1
    }

    fun selectCountry(country: Country) {
        selectedCountryLiveData.value = country
        viewStateLiveData.value = 2
    }

    /** Countries whose name contains the text, ignoring case; an empty text lists them all. */
    fun search(text: String) {
        val query = text.uppercase(Locale.US)
        countriesLiveData.value = countryList.filter { it.mName?.uppercase(Locale.US)?.contains(query) == true }
    }

    private fun phoneMap(phone: PhoneNumber): HashMap<String, String> = hashMapOf(
        "country" to (phone.country ?: ""),
        "number" to (phone.number ?: ""),
        "full" to (phone.full ?: "")
    )

    fun createContact(phone: PhoneNumber, name: String, autoAlert: Boolean) {
        val params = HashMap<String, Any>()
        params["name"] = name
        params["phone"] = phoneMap(phone)
        params["autoAlert"] = autoAlert
        saveContact { repository.fetchBookInfo(params) }
    }

    fun updateContact(contact: EmergencyContact) {
        val params = HashMap<String, Any>()
        params["_id"] = contact._id
        params["name"] = contact.name
        contact.phone?.let { params["phone"] = phoneMap(it) }
        params["autoAlert"] = contact.autoAlert
        saveContact { repository.fetchTransfers(params) }
    }

    private fun saveContact(request: suspend () -> Any?) {
        showLoading()
        launchRequest(viewModelScope, request = request, onSuccess = {
            hideLoading()
            contactSaveResultLiveData.value = it ?: Unit
        }, onError = {
            // The form shows its own message (a connection-error toast would close it).
            hideLoading()
            contactSaveResultLiveData.value = null
        })
    }

    fun deleteContact(id: String) {
        val params = HashMap<String, Any>()
        params["_id"] = id
        showLoading()
        launchRequest(viewModelScope, request = {
            repository.fetchPreferences(params)
        }, onSuccess = {
            hideLoading()
            saveSuccessLiveData.value = it ?: Unit
        }, onError = {
            hideLoading()
            errorMessageLiveData.value = R.string.error_server_unavailable
        })
    }
}
