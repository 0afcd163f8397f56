/*
 * Loads the driver's document list. loadDocuments sends the driver type in a JSON body, shows
 * loading while the request runs, and publishes the returned list through documentsList.
 */
package unnamed

import androidx.lifecycle.viewModelScope

import javax.inject.Inject

import org.json.JSONObject

class DocumentsViewModel @Inject constructor() : AppViewModel() {
    val documentsList = SingleLiveEvent<ArrayList<Document>>()

    private fun getDriverType(): String {
        // A null customerName is sent as an empty string, so the key is always present.
        return repository.customerName ?: ""
    }

    fun loadDocuments() {
        val jsonData: JSONObject = JSONObject()
        jsonData.put("driverType", getDriverType())

        showLoading()

        launchRequest(viewModelScope, request = {
            repository.fetchDriverInfo(jsonData)
        }, onSuccess = { response ->
            hideLoading()
            documentsList.value = response
        }, onError = {
            clearError()
        })
    }
}
