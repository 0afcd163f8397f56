/*
 * Backs a trip detail screen: most methods either read a value straight from the injected
 * repository or start a request through UiUtils.launchRequest on viewModelScope. Results reach the
 * screen through the SingleLiveEvent fields it observes. Trip start and accept requests publish
 * success to one event and an APIErrorResponse to a paired error event, while other failures go to
 * clearError. Repository updates always run before the matching event is set, so observers that
 * read the repository see the new state.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import android.content.Context
import javax.inject.Inject
import org.json.JSONObject

class ScheduleDetailViewModel @Inject constructor() : AppViewModel() {

    /**
     * Filled by contactPassenger in argument order: phone, then callbackUrl as name, then
     * confirmationCode as note.
     */
    class ContactInfo(
        var phone: String?,
        val name: String?,
        val note: String?
    )

    val tripDetail = SingleLiveEvent<Trip>()
    val startTripResult = SingleLiveEvent<StartTripResponse>()
    /**
     * Receives both the info of a response whose code is not 1 and a thrown APIErrorResponse, so
     * the screen handles start failures on one path.
     */
    val startTripError = SingleLiveEvent<APIErrorResponse>()
    val routeResult = SingleLiveEvent<DirectionsResponse>()
    val notes = SingleLiveEvent<ArrayList<String>>()
    val contact = SingleLiveEvent<ContactInfo>()
    val acceptTripResult = SingleLiveEvent<Trip>()
    val acceptTripError = SingleLiveEvent<APIErrorResponse>()

    val driverName: String
        get() = repository.versionName

    val statusCode: Int
        get() = repository.bookCount

    val isEditable: Boolean
        get() {
            // True exactly when repository.isValid(true) returns false.
            return !repository.isValid(true)
        }

    fun loadNotes() {
        // A new list is built on every call, so notes holds at most one entry. A null or empty
        // profileName still publishes an empty list.
        val list = arrayListOf<String>()
        val note = repository.profileName
        if (!note.isNullOrEmpty()) {
            list.add(note)
        }
        notes.value = list
    }

    fun getTrip(id: String): Trip {
        return repository.getTrip(id)
    }

    fun loadTripDetail(id: String) {
        // On success the stored trip is deleted before onTripChanged receives the fresh response.
        // On error, tripDetail.call() still signals the screen after clearError, without a new
        // trip.
        UiUtils.launchRequest(
            scope = viewModelScope,
            request = {
                repository.fetchLoyalty(id)
            },
            onSuccess = { response ->
                repository.deleteTrip(response.tripId!!)
                repository.onTripChanged(response)
                tripDetail.value = response
            },
            onError = {
                clearError()
                tripDetail.call()
            }
        )
    }

    fun getPickupAddress() = repository.title

    fun getDropoffAddress() = repository.description

    fun getCustomerName() = repository.userCode

    val isRoundTrip: Boolean
        get() = repository.hasCompletedSetup()

    val hasActiveTrip: Boolean
        get() = repository.isEmpty

    fun getFormattedPrice(): String {
        val payments = repository.currencies
        return if (!payments.isNullOrEmpty()) {
            // Only the first currency entry is formatted, and a null value shows as 0.0. With no
            // entries the result is "".
            CurrencyHelper.formatCurrency(payments[0].iso, payments[0].value ?: 0.0)
        } else ""
    }

    val isFlagSet: Boolean
        get() = repository.isFlagSet

    val isPaid: Boolean
        get() = repository.isLoggedOut

    val isCancelled: Boolean
        get() = repository.isSaved

    val isReadyToStart: Boolean
        get() = repository.isConnected

    val canAcceptTrip: Boolean
        get() = repository.isSecure

    fun startTrip(tripId: String) {
        val body = JSONObject().apply {
            put("tripId", tripId)
        }
        UiUtils.launchRequest(
            scope = viewModelScope,
            request = { repository.fetchInvitations(body) },
            onSuccess = { response ->
                if (response.code == 1) {
                    // The count and STARTED status are written before startTripResult is set. A
                    // response with code 0 or 2 skips both writes and goes to startTripError.
                    repository.updateTripCount(tripId, 3)
                    repository.updateTripStatus(tripId, Trip.TripStatus.STARTED)
                    startTripResult.value = response
                } else {
                    startTripError.value = response.info
                }
            },
            onError = { error ->
                if (error is APIErrorResponse) {
                    startTripError.value = error
                } else clearError()
            }
        )
    }

    fun acceptTrip(tripId: String) {
        val params = hashMapOf<String, Any>("tripId" to tripId)
        UiUtils.launchRequest(
            scope = viewModelScope,
            request = { repository.fetchTrips(params) },
            onSuccess = { response ->
                acceptTripResult.setValue(response)
            },
            onError = { error ->
                if (error is APIErrorResponse) {
                    acceptTripError.setValue(error)
                }
                else clearError()
            }
        )
    }

    fun contactPassenger(phone: String, callbackUrl: String?, confirmationCode: String?) {
        contact.setValue(ContactInfo(phone, callbackUrl, confirmationCode))
    }

    fun displayRoute(context: Context, start: String, end: Array<String>) {
        UiUtils.launchRequest(
            scope = viewModelScope,
            request = {
                getApiConfig(context).getDirections(
                    start, *end, alternatives = true, token = repository.timezone
                )
            },
            onSuccess = { response ->
                if (response is DirectionsResponse) {
                    routeResult.value = response
                }
                else if (response is MapError) {
                    // Code 1 resets the cached apiConfig and rebuilds it, but routeResult is not
                    // set, so displayRoute must be called again to get a route. Other MapError
                    // codes go to clearError, and a response of neither type is ignored.
                    if (response.code == 1) {
                        // Drop the cached route service and set it up again
                        apiConfig = null
                        getApiConfig(context)
                    }
                    else clearError()
                }
            }
        )
    }

    fun getHasPendingTrip(): Boolean = repository.isSubscribed

    fun getStops(id: String): List<Book> = repository.getTripMessages(id)

    /** Whether totals show the fare before promo (as BooksViewModel.hasActiveBook reads it). */
    fun showTotalWithoutPromo(): Boolean = repository.isConfigured

    /** Whether the passenger call options show the call button (as for book screens). */
    fun getCallOptionTitle(): Boolean = repository.isOfflineMode()

    /** The help centre's VoIP account (as BooksViewModel.getDeviceId reads it). */
    fun getHelpCentreName(): String? = repository.serverUrl
}
