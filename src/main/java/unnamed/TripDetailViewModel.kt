/*
 * Exposes trip state, flags and settings read directly from the repository, and sends job start,
 * cancel and flight lookups. Each action builds a JSONObject, shows loading and runs a repository
 * request through launchRequest on viewModelScope. Success hides loading and error calls
 * clearError. A started job's response goes through handleResponse, which may update the
 * repository before statusResult emits. Flight results emit on flightInfo, and cancel emits
 * nothing. loadSuggestions posts its list synchronously with no request.
 */
package unnamed

import android.location.Location
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * ViewModel for the trip detail screen.
 */
class TripDetailViewModel @Inject constructor() : AppViewModel() {

    /** Emits the response of a started job. */
    val statusResult = SingleLiveEvent<JobStartResponse>()

    /** Emits flight info results. */
    val flightInfo = SingleLiveEvent<FlightStatus>()

    /** Emits the list built by [loadSuggestions]. */
    val suggestions = SingleLiveEvent<ArrayList<String>>()

    // ── Delegated repository getters ────────────────────────────────────────

    fun getTripId(): String? = repository.versionName
    fun getPickupAddress(): String? = repository.serverName
    fun getDropoffAddress(): String? = repository.description
    fun getCustomerName(): String? = repository.secret
    fun getWaitMinutes(): Int = repository.bookCount
    fun getNote(): String? = repository.userCode

    fun isAccepted() = repository.hasCompletedSetup()
    fun isExpired() = repository.isConfigured

    fun isCancellable() = repository.isWorking
    /**
     * This is the negation of repository.isValid(true), so it is true exactly when that check
     * fails.
     */
    fun isNotStarted() = !repository.isValid(true)
    fun isRideStarted() = repository.isAutoSync

    fun isFlightTracked() = repository.isSubscribed
    fun isLoading() = repository.isConnected
    fun isAvailable() = repository.isEmpty
    fun isLoggedOut() = repository.isLoggedOut

    fun isRatingPending() = repository.isSecure
    fun isCompleted() = repository.isSaved
    fun isPaymentDone() = repository.isLocalOnly
    /**
     * This check and the three below pass their argument unchanged to a repository lookup.
     */
    fun isOtpVerified(pin: String) = repository.containsKey(pin)
    fun isFavorite(name: String) = repository.isTripActive(name)
    fun isPhoneValid(phone: String) = repository.isDuplicate(phone)
    fun isCodeSent(pin: String) = repository.isRegisteredEmail(pin)
    fun getBookingDetails(bookId: String): Book? = repository.findBook(bookId)

    fun isNavigating(): Boolean = repository.hasCard()
    fun isFeatureEnabled() = repository.isSupported

    // Same repository reads as BooksViewModel uses for the same questions on the booking screen.
    fun isWorkOnDemand(): Boolean = repository.isActive()
    fun getNavigationExtra(): String = repository.getDeviceId()
    /**
     * canCallPassenger and isVoipEnabled both return repository.isOfflineMode(), so they always
     * agree.
     */
    fun canCallPassenger(): Boolean = repository.isOfflineMode()
    fun isVoipEnabled(): Boolean = repository.isOfflineMode()
    fun getVoipConfig(): Boolean = repository.isOnline()
    fun is24HourFormat(): Boolean = repository.isFlagSet()
    fun getAddressFormat(): Int = repository.getItemCount()
    fun getImageServer(): String = repository.getCountryCode()
    fun isNotePaymentCollect(): Boolean = repository.hasRoute()
    fun getSupportAccount(): String = repository.getServerUrl()
    fun isShowSlideTooltip(): Boolean = repository.isSyncing()
    fun isShowCompanyDocument(): Boolean = repository.isVisible()

    // ── Actions ─────────────────────────────────────────────────────────────

    /** Posts a list holding the stored value, or an empty list when it is empty. */
    fun loadSuggestions() {
        // A new list is built on each call. It holds at most one entry, profileName, and only when
        // that is non-null and non-empty; otherwise an empty list is still emitted.
        val items = ArrayList<String>()
        val phone = repository.profileName
        if (!phone.isNullOrEmpty()) items.add(phone)
        suggestions.setValue(items)
    }

    fun startJob(bookId: String, location: Location?) {
        val params = JSONObject()
        params.put("bookId", bookId)
        // geo is added only for a non-null location, longitude first and then latitude, for
        // example [-0.12, 51.5]. Without a location, the body carries only bookId.
        location?.let {
            val geo = JSONArray()
            geo.put(it.longitude)
            geo.put(it.latitude)
            params.put("geo", geo)
        }

        showLoading()
        launchRequest(
            viewModelScope,
            request = { repository.fetchSurvey(params) },
            onSuccess = { hideLoading(); handleResponse(it) },
            onError = { clearError() }
        )
    }

    fun cancel(bookId: String, pricingType: Int) {
        val params = JSONObject()
        params.put("bookId", bookId)

        showLoading()
        launchRequest(
            viewModelScope,
            request = {
                // pricing type 1 is cancelled through its own request
                if (pricingType == 1) {
                    repository.fetchLimits(params)
                } else {
                    repository.fetchUserSettings(params)
                }
            },
            onSuccess = { hideLoading() },
            onError = { clearError() }
        )
    }

    fun callSocketFlightInfo(flightNumber: String?, date: Long?, faFlightId: String?) {
        showLoading()
        val params = JSONObject()
        // JSONObject.put with a null value leaves the key absent, so a null flight number or date
        // is simply not sent.
        params.put("ident", flightNumber)
        params.put("departuretime", date)
        // Both null and empty ids omit faFlightID.
        if (!faFlightId.isNullOrEmpty()) {
            params.put("faFlightID", faFlightId)
        }
        launchRequest(
            viewModelScope,
            request = { repository.fetchCoupons(params) },
            onSuccess = { hideLoading(); flightInfo.setValue(it) },
            onError = { clearError() }
        )
    }

    private fun handleResponse(response: JobStartResponse) {
        // Only returnCode 1 disables the flag and sets the booking's count to 3 for
        // response.bookId. statusResult emits for every code, after those updates.
        if (response.returnCode == 1) {
            repository.setEnabled(false)
            repository.updateBookCount(response.bookId, 3)
        }
        statusResult.setValue(response)
    }

}
