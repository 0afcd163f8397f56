/*
 * Fetches item charges for a menu position and posts them through a single-event LiveData. Each
 * successful result is cached by position, so a later request for the same position posts the
 * cached result and makes no repository call.
 */
package unnamed

import javax.inject.Inject
import androidx.lifecycle.viewModelScope

class PackageInfoViewModel @Inject constructor() : AppViewModel() {
    val menuDetailLiveData = SingleLiveEvent<ItemListResponse>()
    /**
     * The key is the position alone, so currency and selected items do not change which cached
     * result is returned.
     */
    private val menuDetailCache = HashMap<Int, ItemListResponse>()

    fun getMenuDetail(menuData: DeliveryTask.MenuData, currencyISO: String, position: Int) {
        val cached = menuDetailCache[position]
        if (cached != null) {
            menuDetailLiveData.post(cached)
        } else {
            val queries = hashMapOf<String, Any>()
            queries["currency"] = currencyISO
            queries["items"] = menuData.selectedItems
            // On failure nothing is cached and the next request retries; observers get a call()
            // event instead of data, and the error state is cleared.
            UiUtils.launchWithCallbacks(viewModelScope, {
                repository.fetchCharges(queries)
            }, onSuccess = {
                menuDetailCache[position] = it
                menuDetailLiveData.post(it)
            }, onError = {
                menuDetailLiveData.call()
                clearError()
            })
        }
    }
}
