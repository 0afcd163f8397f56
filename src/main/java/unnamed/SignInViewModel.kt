package unnamed

import com.mivitra.lib.library.Country
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.library.QUpReferrer
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONObject

/**
 * Drives the sign-in screens through the step LiveData: 1 is the phone step, 2 the code step, 3
 * the fleet check step.
 */
class SignInViewModel @Inject constructor() : AppViewModel() {

    //PhoneNumberUtil instance
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    //Keep countries values
    private val countries: ArrayList<Country> = ArrayList()

    /***************************************
     *                                     *
     *             LiveData models         *
     *                                     *
     ***************************************/
    //Current sign-in step
    private val step = MutableLiveData<Int>()

    //Filtered countries
    private val filteredCountries = MutableLiveData<List<Country>>()

    //Selected country
    private val selectedCountry = MutableLiveData<Country?>()

    //Static FleetInfo values
    private val fleetInfo = MutableLiveData<Array<String?>>()

    //Error code
    private val errorCode = MutableLiveData<Int>()

    //Reset password result
    private val resetPasswordResult = MutableLiveData<BaseResponse>()

    /***************************************
     *                                     *
     *              Livedata API           *
     *                                     *
     ***************************************/
    fun getFilteredCountriesLiveData(): MutableLiveData<List<Country>> {
        return filteredCountries
    }

    fun getSelectedCountryLiveData(): MutableLiveData<Country?> {
        return selectedCountry
    }

    fun getStepLiveData(): MutableLiveData<Int> {
        return step
    }

    fun getResetPasswordLiveData(): MutableLiveData<BaseResponse> {
        return resetPasswordResult
    }

    fun getErrorCodeLiveData(): MutableLiveData<Int> {
        return errorCode
    }

    fun getFleetInfoLiveData(): MutableLiveData<Array<String?>> {
        return fleetInfo
    }

    /***************************************
     *                                     *
     *          Implement methods          *
     *                                     *
     ***************************************/
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initialize(context)
    }

    fun onPermissionResult(context: Context, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is read. Countries are reloaded only when no fleet is saved
        // (features[0] is null).
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (repository.featureList[0] == null) {
                // Cleared first because initialize returns early while a country is selected.
                selectedCountry.value = null
                initialize(context)
            }
        }
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        repository.setOffline(enabled)
    }

    fun setLocationEnabled(enabled: Boolean) {
        repository.setDarkMode(enabled)
    }

    fun showFleetCheckStep() {
        step.value = 3
    }

    fun showPhoneStep() {
        step.value = 1
    }

    fun showCodeStep() {
        step.value = 2
    }

    fun selectCountry(country: Country) {
        selectedCountry.value = country
        showPhoneStep()
    }

    fun sendVerificationCode(country: String, phone: String, context: Context) {
        val cont = findCountryByIso(country, context)
        repository.sendVerificationCode(phone, Gson().toJson(cont))
    }

    fun verifyAndSignIn(phone: String, ime: String, regId: String, code: String?, password: String, userName: String, context: Context) {
        val country = selectedCountry.value
        val countryIso = country?.mCountryISO
        // Registration type 1 means sign-in without a verification code.
        val noVerification: Boolean = getRegistrationType() == 1
        // Keeps digits only, e.g. "+1 (555) 010-2000" becomes "15550102000".
        val rawPhone = phone.replace(Regex("[^0-9]"), "")

        //Sign-in request
        val request = DriverProfile.buildSignIn(context, noVerification, rawPhone, countryIso, userName.trim(),
                password, repository.languageCode, regId, ime)

        //Optional information
        request.put("verifyCode", code)

        //Check verification type
        if (!noVerification) {
            // The verification request carries the selected country serialized as JSON.
            val phoneNumber = Gson().toJson(country)

            repository.sendVerificationCode(phone, phoneNumber)
        } else {
            repository.saveUsername(userName.trim())
        }
        showLoading()
        submitSignIn(request)
    }

    fun tryReadReferrer(context: Context): Boolean {
        val referrer = QUpReferrer.Companion.getSavedInfo(context)

        //Check saved information
        if (!referrer[0].isNullOrEmpty()) {
            callApiGetUserInfo(context, referrer)

            return true
        }

        return false
    }

    /***************************************
     *                                     *
     *         Private methods             *
     *                                     *
     ***************************************/
    /**
     * Initialize a [SignInViewModel] instance
     */
    private fun initialize(context: Context) {
        //Skip when a country is already selected
        if (selectedCountry.value != null) {
            // Keeps a country the user picked or restored when onAttach runs again.
            return
        }
        // Restoring before loading lets loadCountries see the restored selection and leave it in
        // place instead of picking a default.
        restoreSavedCountry()

        loadCountries(context)
    }

    private fun findCountryByIso(countryIso: String, context: Context): Country? {
        return DeviceUtils.loadCountries(context).first.find {
            // Only the query is lowercased, so stored ISO codes must already be lowercase. The !!
            // requires every loaded country to have an ISO code.
            it.mCountryISO!!.equals(countryIso.lowercase(Locale.US))
        }
    }

    /**
     * Restore the saved country
     */
    private fun restoreSavedCountry() {
        val features = repository.featureList
        // A non-null features[0] marks saved fleet data, and features[1] then holds the saved
        // country as JSON.
        if (features[0] != null) {
            //Load saved country
            val country = Gson().fromJson(features[1], Country::class.java)
            if (null != country) {
                //Send new country live data
                val info = Country("${country.mName},${country.mCountryISO},${country.mCountryCode}", country.mNum)
                selectedCountry.value = info

                //Update the fleetInfo live data
                fleetInfo.value = features
            }
        }
    }

    /**
     * Load the pre-defined countries
     * @param context The context instance
     */
    private fun loadCountries(context: Context) {
        //Load countries background
        CoroutineScope(Dispatchers.IO).launch {
            // Loaded on the IO dispatcher. The map groups countries by calling code.
            val (listCountries, mapCountries) = DeviceUtils.loadCountries(context)

            //Update main data set
            withContext(Dispatchers.Main) {
                //Update working set
                countries.clear()
                // The working list is changed only on the main thread, where filterCountries also
                // reads it.
                countries.addAll(listCountries)

                //Send new countries live data
                filteredCountries.value = listCountries

                //Check empty selection
                var selection: Country? = selectedCountry.value

                // A default is chosen only when nothing was restored or picked while the list
                // loaded.
                if (null == selection) {
                    //Get current country code
                    val countryName = DeviceUtils.getPhoneCountryCode(context)
                    // Region to calling code, e.g. "US" gives 1. libphonenumber returns 0 for an
                    // unknown region.
                    val countryCode = phoneNumberUtil.getCountryCodeForRegion(countryName)

                    //Find pre-defined country
                    val found = mapCountries[countryCode]

                    // Several countries can share a calling code. The one with mPriority 0 wins,
                    // and the selection stays null if none has it.
                    selection = if (null != found) found.find { it.mPriority == 0 } else {
                        //Get from local resources
                        val countryIso = context.getString(R.string.country_line)
                        val countryNum = context.resources.getInteger(R.integer.country_num)

                        Country(countryIso, countryNum)
                    }
                }

                //Send new live data
                selectedCountry.value = selection
            }
        }
    }

    /**
     * Load new fleetInfo
     */
    fun loadNewFleetInfo() {
        //Check current cached info
        val cached = repository.cache
        // repository.languageCode is used as the fleet id here and in callApiResetPassword. No
        // request is made when no fleet is cached or the cache already holds that fleet.
        if (cached?.fleetId == null || cached?.fleetId == repository.languageCode) {
            return
        }

        //Start API request
        UiUtils.launchRequest(scope = CoroutineScope(Dispatchers.IO),
                block = { suspendCoroutineUninterceptedOrReturn<FleetInfo> { repository.fetchNearby(getFleetName(), cached?.fleetId!!, null, null, null, it) } })
    }

    /**
     * Handle on sign in data
     * @param request The request payload
     */
    private fun submitSignIn(request: JSONObject) {
        //Start request
        repository.syncQueries(request, UpdateCallback())
    }

    /***************************************
     *                                     *
     *             Public methods          *
     *                                     *
     ***************************************/
    /**
     * Filter the countries by input query
     * @param query The filter value
     */
    fun filterCountries(query: String) {
        // Both sides are uppercased with the default locale, so matching ignores case. An empty
        // query matches every country.
        val clonedSequence = query.uppercase(Locale.getDefault())

        val filter = countries.filter { it.mName!!.uppercase(Locale.getDefault()).contains(clonedSequence) }

        //Get a countries list to show in UI
        filteredCountries.value = filter
    }

    /**
     * Hide pending step
     */
    fun dismissPendingStep(): Boolean {
        // Steps 2 and 3 go back to the phone step and consume the back action. Any other step
        // returns false so the caller handles it.
        when (step.value) {
            2, 3 -> {
                showPhoneStep()
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Call api on user info
     * @param context The context instance
     * @param referral The saved referrer values
     */
    fun callApiGetUserInfo(context: Context, referral: Array<String?>) {
        //Toggle loading state
        showLoading()

        //Call api get user information
        val format: String? =
                if (DeviceUtils.isGooglePlayAvailable(context)) {
                    // The token lookup can throw. A null result falls back to the device id below.
                    try {
                        FirebaseInstanceId.getInstance().token
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else null
        // A null or empty token falls back to the device or Android id.
        val resID: String = if (TextUtils.isEmpty(format)) DeviceUtils.getDeviceIdOrAndroidId(context) else format!!

        //Start apply new information
        //Prepare optional params
        val info = DriverProfile.buildSignIn(context, getRegistrationType() == 1, referral[1], referral[2],
                null, null, repository.languageCode, resID,
                DeviceUtils.getDeviceIdOrAndroidId(context))

        //Phone number already known
        if (!referral[1].isNullOrEmpty()) {
            //Start api request
            submitSignIn(info)

            return
        }

        //Add optional information
        info.put("referralToken", referral[0])

        //Start apply new information
        //Prepare optional params
        UiUtils.launchRequest(scope = viewModelScope, block = { repository.fetchUserInfo(info) },
                onSuccess = succeeded@{
                    // A returnCode other than 1, or a reply without info or number, clears the
                    // referrer so it is not used again. Loading is hidden on those paths.
                    if (it.returnCode == 1) {
                        if (it.info == null || it.number == null) {
                            QUpReferrer.Companion.saveReferrer(context, null)
                            hideLoading()

                            return@succeeded
                        }

                        //Save referrer values
                        QUpReferrer.Companion.savePhoneCountry(context, it.number, it.country)

                        //Fill the required params
                        val phone = JSONObject()
                        // This phone object replaces the phone data built from the referral
                        // values.
                        phone.put("country", it.country)
                        phone.put("number", it.number)

                        //Re-assign the required fields
                        info.put("phone", phone)

                        //Start api request
                        submitSignIn(info)
                    } else {
                        hideLoading()

                        //Clear referral
                        QUpReferrer.Companion.saveReferrer(context, null)
                    }
                }, onError = { hideLoading() })
    }

    /**
     * Call api reset password
     * @param phone The phone number will be used
     */
    fun callApiResetPassword(phone: String) {
        showLoading()

        //Get current country
        val country = selectedCountry.value!!

        //Prepare the request object
        val request = HashMap<String, Any>()

        //Prepare the phone param
        val phoneMap = HashMap<String, String>()
        // A country with no ISO code sends an empty string.
        phoneMap["country"] = country.mCountryISO ?: ""

        // Only spaces are removed here. verifyAndSignIn keeps digits only.
        phoneMap["number"] = phone.replace(" ", "")
        request["phone"] = phoneMap

        request["fleetId"] = repository.languageCode
        request["appType"] = "driver"

        //Start submit request
        UiUtils.launchRequest(scope = viewModelScope, block = { repository.fetchWallet(request) },
                onSuccess = {
                    //Hide loading state
                    hideLoading()

                    //Post the result to partial state
                    resetPasswordResult.value = it
                }, onError = { clearError() })
    }

    /**
     * Check current fleetInfo by tell it again
     */
    fun checkFleetInfo(context: Context, location: Location?): LiveData<FleetInfo> {
        // Each call returns a new LiveData. Its block runs when the LiveData is first observed, so
        // each call makes its own fetch.
        return liveData {
            //Active loading state
            showLoading()

            //Clear the cache
            repository.clearCache()

            //Fetch fleet info
            val data = UiUtils.networkBoundResource {
                suspendCoroutineUninterceptedOrReturn<FleetInfo> { repository.fetchNearby(getFleetName(), repository.languageCode,
                        DeviceUtils.getPhoneCountryCode(context), location,
                        "applecabssouth_d", it) }
            }

            //Check nullability
            if (null == data) {
                // A null result emits nothing. The error state is cleared instead.
                clearError()

                return@liveData
            }

            //Post new data
            emit(data)
        }
    }

    /**
     * Fetch register type config
     * @return The int value represent [registrationType] config
     */
    fun getRegistrationType(): Int {
        return repository.versionCode
    }

    /**
     * The static fleetInfo list
     * @return The array list fleetInfo
     */
    fun getFleetInfoValues(): Array<String?> {
        return repository.featureList
    }

    /**
     * Fetch fleetName config
     * @return The String value represent [fleetName] config
     */
    fun getFleetName(): String {
        return repository.userId
    }

    fun getConfig(): UsagePolicy {
        return repository.route
    }

    fun hasSavedSession(): Boolean {
        return repository.isAutoRenew
    }

    /**
     * Fetch access token config
     * @return The String value represent [accessToken] config
     */
    fun getAccessToken(): String {
        return repository.countryName
    }

    fun isTermsAccepted(): Boolean {
        return repository.isSyncing
    }

    fun isPromotionEnabled(): Boolean {
        return repository.isLoggedIn
    }

    fun isSupported(): Boolean {
        return repository.isSupported
    }

    fun isFleetRegistered(): Boolean {
        return repository.isSynced
    }

    /********************************************
     *                                          *
     *          Auxiliary Data Structures       *
     *                                          *
     ********************************************/
    private class UpdateCallback: SocketClient.Listener
}
