/*
 * Backs a screen for topping up a customer's balance: it loads countries on a background thread,
 * picks a default dialing country, filters countries by name, looks up a customer by phone and
 * sends a top-up request. Every result reaches the UI through a SingleLiveEvent field, and
 * loadingState uses 1 for loading and 2 for content. countryList is filled only by loadCountries,
 * so filterCountries has nothing to search before a load finishes. onAttach starts a load only
 * while no country is selected.
 */
package unnamed

import com.mivitra.lib.library.Country
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mivitra.applecabs.driver.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TopupCustomerViewModel @Inject constructor() : AppViewModel() {

    val countries = SingleLiveEvent<List<Country>>()
    /**
     * Full unfiltered list kept for filterCountries, while countries holds the list currently
     * shown.
     */
    private val countryList = ArrayList<Country>()
    val selectedCountry = SingleLiveEvent<Country?>()
    val loadingState = SingleLiveEvent<Int>()
    val selectedCountryEdit = SingleLiveEvent<Country>()
    val errorMessage = SingleLiveEvent<Int>()
    val customer = SingleLiveEvent<Customer>()
    val topUpResult = SingleLiveEvent<ApiResponse2>()
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    val paymentCards: List<CreditWallet>?
        get() = repository.getPayments()

    val paymentCardList: List<CreditWallet>?
        get() = repository.getPaymentList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        loadCountriesOnce(context)
    }

    fun loadCountries(context: Context, countryCodeEdit: String? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            // Yields every country plus lists of countries grouped by dialing code, which the
            // lookups below index.
            val (countries, sparseArray) = DeviceUtils.loadCountries(context)
            // countryList and the SingleLiveEvent values are changed only on Main, the same thread
            // filterCountries reads countryList from.
            withContext(Dispatchers.Main) {
                countryList.clear()
                countryList.addAll(countries)
                this@TopupCustomerViewModel.countries.value = countries
                // An existing selection is kept; otherwise the device's phone region is turned
                // into a dialing code, e.g. region "DE" gives 49, and the entry with mPriority 0
                // in that group is chosen. A code with no group falls back to a Country built from
                // resources.
                var country: Country? = selectedCountry.value
                if (country == null) {
                    val countryCode = phoneNumberUtil.getCountryCodeForRegion(DeviceUtils.getPhoneCountryCode(context))
                    val list = sparseArray[countryCode]
                    // A known dialing code without a primary country leaves the selection empty
                    country = if (list != null) {
                        list.firstOrNull {
                            it.mPriority == 0
                        }
                    } else {
                        Country(context.getString(R.string.country_line), context.resources.getInteger(R.integer.country_num))
                    }
                }
                selectedCountry.value = country
                // countryCodeEdit is a region code looked up the same way, but the result goes to
                // selectedCountryEdit, and a group without a priority-0 entry leaves that field
                // unchanged instead of clearing it.
                countryCodeEdit?.let { code ->
                    val defaultCountryCode = phoneNumberUtil.getCountryCodeForRegion(code)
                    val list = sparseArray[defaultCountryCode]
                    if (list != null) {
                        list.firstOrNull {
                            it.mPriority == 0
                        }?.let { selectedCountryEdit.value = it }
                    } else {
                        selectedCountryEdit.value = Country(context.getString(R.string.country_line), context.resources.getInteger(R.integer.country_num))
                    }
                }
            }
        }
    }

    fun loadCountriesOnce(context: Context) {
        // Prevents a reload from overwriting a country the user already picked.
        if (selectedCountry.value != null) return
        loadCountries(context)
    }

    fun selectCountry(country: Country) {
        this.selectedCountry.value = country
        showContent()
    }

    fun filterCountries(newText: String) {
        val filteredCountries = mutableListOf<Country>()
        countryList.forEach { country ->
            if (country.mName!!.uppercase(Locale.US).contains(newText.uppercase(Locale.US))) {
                filteredCountries.add(country)
            }
        }
        this@TopupCustomerViewModel.countries.value = filteredCountries
    }

    fun showContent() {
        // 2 means content is shown; showLoading2 sets 1 for loading.
        loadingState.value = 2
    }

    fun showLoading2() {
        loadingState.value = 1
    }

    fun topUpForPax(customerId: String, d1: Double, currencyISO: String, reason: String) {
        // d1 is the amount to top up; the four keys form the request body.
        val params = HashMap<String, Any>()
        params["customerId"] = customerId
        params["amount"] = d1
        params["currencyISO"] = currencyISO
        params["reason"] = reason
        showLoading()
        // Success hides the loader and publishes the response to topUpResult; an error only calls
        // clearError.
        viewModelScope.launchRequest(
                request = { repository.fetchPoints(params) },
                onSuccess = {
                    hideLoading()
                    topUpResult.value = it
                },
                onError = {
                    clearError()
                })
    }


    fun getCustomerByPhone(phoneModel: PhoneNumber) {
        showLoading()
        // The phone is sent as a nested map, with null parts sent as empty strings.
        val params = HashMap<String, Any>()
        val mPhone = HashMap<String, String>()
        mPhone["country"] = phoneModel.country ?: ""
        mPhone["number"] = phoneModel.number ?: ""
        mPhone["full"] = phoneModel.full ?: ""
        params["phone"] = mPhone
        viewModelScope.launchRequest(
                request = { repository.fetchMemberships(params) },
                onSuccess = {
                    hideLoading()
                    customer.value = it
                },
                onError = { error ->
                    hideLoading()
                    var messageCode = R.string.error_server_unavailable
                    if (error is APIErrorResponse) {
                        // These server codes mean the phone matched no customer; any other
                        // failure, including one that is not an APIErrorResponse, keeps the
                        // server-unavailable message.
                        when (error.error) {
                            "INVALID_PHONE",
                            "NOT_FOUND",
                            "Not Found" -> {
                                messageCode = R.string.invalid_phone_number
                            }
                        }
                    }
                    errorMessage.value = messageCode
                })
    }
}
