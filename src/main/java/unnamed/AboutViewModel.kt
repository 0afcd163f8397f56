/*
 * Loads the about-screen setting once per view model on first attach by fetching offers through
 * the repository. It publishes either the driver terms or the cached setting through one-shot
 * events.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import android.content.Context
import javax.inject.Inject

class AboutViewModel @Inject constructor() : AppViewModel() {
    val versionText: String
        get() = repository.serverName

    val settingLiveData = SingleLiveEvent<CurrencySettings.AboutSetting>()
    val driverLiveData = SingleLiveEvent<CurrencySettings.AboutSetting.DriverTerms>()
    /**
     * isActive is cleared before loading, so only the first attach starts the fetch and later
     * attaches skip it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (isActive) {
            isActive = false
            loadSettingFromLocal()
        }
    }

    fun loadSettingFromLocal() {
        showLoading()
        val filter = repository.languageCode
        val request = HashMap<String,Any>()
        request["fleetId"] = filter
        // Every outcome hides loading. A 200 response caches the payload in repository.listener
        // and emits only its driver terms. Any other code, or an error, emits the previously
        // cached listener instead.
        UiUtils.execute(viewModelScope, { repository.fetchOffers(request)
        }, { response: OffersResponse ->
            hideLoading()
            if (response.returnCode == 200) {
                repository.listener = response.response
                driverLiveData.setValue(response.response?.driver)
            } else {
                settingLiveData.setValue(repository.listener)
            }
        }, onError = {
            hideLoading()
            settingLiveData.setValue(repository.listener)
        })
    }
}
