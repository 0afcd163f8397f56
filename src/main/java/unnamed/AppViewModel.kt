/*
 * Base ViewModel that exposes loading and error events as LiveData and sends background repository
 * requests for campaign tracking, device and map tokens, and language changes. The repository is
 * field-injected, so any member that touches it needs injection to have run first. getApiConfig
 * builds an AppConfig once and caches it in apiConfig; onCleared clears that cache and sets
 * isActive to false. Work launched on viewModelScope is cancelled with the ViewModel, while work
 * on the new IO scopes is not.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.HashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import org.json.JSONObject

abstract class AppViewModel : ViewModel() {

    @Inject
    lateinit var repository: DataRepository

    var apiConfig: AppConfig? = null
    val loadingLiveData: MutableLiveData<Boolean> = SingleLiveEvent()
    val errorLiveData: MutableLiveData<Throwable?> = SingleLiveEvent()
    /**
     * Asks the repository on every read; the count is not stored.
     */
    val pendingCount: Int
        get() = repository.getSyncCount()

    fun callApiTrackNotify(id: String) {
        val user = repository.getHeaderMap()
        // The !! throws if the header map lacks userId or fleetId, so no request is sent then.
        val userId = user["userId"]!!
        val fleetId = user["fleetId"]!!
        val json = HashMap<String, Any>()
        try {
            json["campaignId"] = id
            json["userId"] = userId
            json["fleetId"] = fleetId
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        /*Call API to track the notification campaign*/
        UiUtils.launch<Any?>(
            scope = viewModelScope, work = { repository.fetchTransactionsPage(json) }, error = { })
    }

    var isActive = true

    override fun onCleared() {
        super.onCleared()
        isActive = false
        apiConfig?.clear()
    }

    fun hideLoading() {
        loadingLiveData.postValue(false)
    }

    /**
     * Reuses the cached config if set; otherwise builds one, with a null deviceId becoming an
     * empty string, and apply stores it until onCleared clears it.
     */
    fun getApiConfig(context: Context): AppConfig = apiConfig ?: kotlin.run {
        AppConfig(
            city = LocationHelper.getInstance(context).isEnabled,
            authToken = repository.authToken,
            language = repository.languageCode,
            userEmail = repository.userEmail,
            identify = "android_v3_acmetaxidriver",
            deviceId = repository.deviceId ?: ""
        )
    }.apply { apiConfig = this }

    open fun onAttach(context: Context) {

    }

    fun getMapToken() {
        val json = RequestBodies.INSTANCE.buildDeviceTokenBody(repository.timezone)
        // This scope is not tied to the ViewModel, so the request keeps running after onCleared.
        UiUtils.launch<Any?>(CoroutineScope(Dispatchers.IO),
            { repository.fetchBooksRemote(json) })
    }

    fun pushLanguage(language: String) {
        val json = HashMap<String, Any>()
        try {
            json["language"] = language
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        UiUtils.launch<Any?>(CoroutineScope(Dispatchers.IO), { repository.fetchTickets(json) }, {})
    }

    fun showLoading() {
        loadingLiveData.postValue(true)
    }

    fun clearError() {
        errorLiveData.postValue(null)
    }

    fun postError(e: Throwable) {
        errorLiveData.postValue(e)
    }

    open fun updateDeviceToken(token: String) {
        val json = JSONObject()
        try {
            json.put("deviceToken", token)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        UiUtils.launch<Any?>(CoroutineScope(Dispatchers.IO), { repository.updateDeviceToken(json) })
    }

}
