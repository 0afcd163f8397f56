/*
 * Turns typed text into autocomplete suggestions and a chosen place id into a BookingLocation
 * detail, publishing both through single-shot events the UI observes. One session token, created
 * by onAttach while isActive is set, goes with every request, so onAttach must run first or the !!
 * on the token throws. Requests run off the main thread, and their results are handled back on it.
 */
package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import com.google.maps.PlaceAutocompleteRequest
import com.mivitra.applecabs.driver.R
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocationViewModel @Inject constructor() : AppViewModel() {
    private val autocompleteList =
        SingleLiveEvent<ArrayList<LocationItem>>()
    /**
     * Carries either a string resource id or server error text, hence the Any? type.
     */
    private val messageEvent = SingleLiveEvent<Any?>()
    private var sessionToken: PlaceAutocompleteRequest.SessionToken? = null
    private val detailReady = SingleLiveEvent<Boolean>()
    private var searchDetail: BookingLocation? = null
    fun getAutocompleteList(): SingleLiveEvent<ArrayList<LocationItem>> {
        return autocompleteList
    }

    fun getMessageEvent(): SingleLiveEvent<Any?> {
        return messageEvent
    }

    fun getDetailReady(): SingleLiveEvent<Boolean> {
        return detailReady
    }

    fun getSearchDetail(): BookingLocation? {
        return searchDetail
    }

    /**
     * Resets only while isActive is true: it drops the current suggestions, starts a new token
     * session and emits false on detailReady. It then clears the flag, so later attaches keep the
     * same session.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (isActive) {
            isActive = false
            autocompleteList.value?.clear()
            sessionToken = PlaceAutocompleteRequest.SessionToken()
            detailReady.setValue(false)
        }
    }

    /**
     * Acts only on MapError. Code 1 nulls the suggestion list, calls getMapToken and reports the
     * server as unavailable, code 2 shows the server's own error text, and code 3 reports it as
     * unavailable. Any other code or response type is ignored.
     */
    private fun handleError(response: MapResult?) {
        if (response is MapError) {
            when (response.code) {
                1 -> {
                    autocompleteList.setValue(null)
                    getMapToken()
                    messageEvent.setValue(R.string.error_server_unavailable)
                }
                2 -> {
                    messageEvent.setValue(response.error)
                }
                3 -> {
                    messageEvent.setValue(R.string.error_server_unavailable)
                }
                else -> {
                }
            }
        }
    }

    private fun handleDetail(response: SearchResponse, description: String) {
        val detail: BookingLocation? = response.getSearchDetail()
        if (detail == null) {
            hideLoading()
            messageEvent.setValue(R.string.error_google_location)
        } else {
            // With exactly one repository item, the address becomes the description up to its
            // first comma, so "Main Street, City" gives "Main Street". With no comma, indexOf
            // returns -1, substring throws, and the caught exception leaves the address unchanged.
            if (repository.getItemCount() == 1) {
                try {
                    val index: Int = description.indexOf(",")
                    detail.address = description.substring(0, index)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Loading is hidden here on success and above when the detail is missing.
            hideLoading()
            setDetail(detail)
        }
    }

    fun setDetail(detail: BookingLocation?) {
        searchDetail = detail
        detailReady.setValue(true)
    }

    fun loadDetail(context: Context, placeId: String, description: String) {
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            val apiConfig: AppConfig = getApiConfig(context)
            var response: MapResult? =
                apiConfig.getPlaceDetail(placeId, sessionToken!!.toUrlValue())
            if (response is SearchResponse) {
                val detail: BookingLocation? = response.getSearchDetail()
                // Fall back to a second lookup when there is no detail or its address only repeats the vicinity
                if (detail == null || detail.address.equals(detail.vicinity)) {
                    response =
                        getApiConfig(context).getPlaceDetailFallback(placeId, sessionToken!!.toUrlValue())
                }
            }
            val finalResponse: MapResult? = response
            withContext(Dispatchers.Main) {
                if (finalResponse is SearchResponse) {
                    handleDetail(finalResponse, description)
                } else if (finalResponse is MapError) {
                    hideLoading()
                    handleError(finalResponse)
                }
            }
        }
    }

    fun getAddressByText(context: Context, location: Location, text: CharSequence) {
        text.toString()
        showLoading()
        // Formats the position as "lat,lng", so 12.97 and 77.59 give "12.97,77.59".
        val currentLocation: String =
            location.latitude.toString() + "," + location.longitude
        // The callback hides loading, then publishes the suggestions or hands any other result to
        // handleError.
        networkBoundResource2(
            viewModelScope,
            { getApiConfig(context).getAutocomplete(text.toString(), sessionToken!!.toUrlValue(), currentLocation) },
            { response ->
                hideLoading()
                if (response is AutocompleteResponse) {
                    getAutocompleteList().setValue(response.getAutocompleteList())
                } else {
                    handleError(response as MapResult?)
                }
            })
    }
}
