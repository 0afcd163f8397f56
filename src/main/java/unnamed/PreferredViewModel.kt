/*
 * Drives the preferred-trip screen: a route search fills routes, a chosen route is kept in
 * selectedRouteField and expanded through getRouteDetail, a geo string yields a pickup zone, and
 * callApiCreatePreferredTrip books the trip. Each network call goes through launchRequest on
 * viewModelScope and reports back only by setting one of the SingleLiveEvent fields. The plain
 * getters read straight from repository.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import java.util.HashMap
import javax.inject.Inject

/**
 * Holds the preferred-trip flow: route search, route detail, pickup zone and trip creation, each
 * published through its own SingleLiveEvent.
 */
class PreferredViewModel @Inject constructor() : AppViewModel() {

    val routes = SingleLiveEvent<List<RouteModel>>()
    val routeDetail = SingleLiveEvent<RouteDetail>()
    val pickupZone = SingleLiveEvent<PickupZone>()
    val createTripResult = SingleLiveEvent<AdResponse>()
    val progress = SingleLiveEvent<Int>()
    val errorResult = SingleLiveEvent<String>()

    private var selectedRouteField: RouteModel? = null
    /**
     * Set inside the search request lambda, so it holds the departure and arrival of the last
     * search whose request actually ran, not merely the last call.
     */
    var searchPair: Pair<String, String>? = null

    fun getSelectedRoute(): RouteModel? = selectedRouteField

    fun getFare(): Double? = repository.getBalance()

    fun getCurrency(): String? = repository.getTitle()

    fun getPair(): kotlin.Pair<String?, String?> = repository.getValuePair()

    fun isLoggedIn(): Boolean = repository.isFlagSet()

    /**
     * Reads the stored vehicle's type, which is null if there is no vehicle, and returns the
     * repository's count for it widened to Double; for example, a count of 3 gives 3.0.
     */
    fun getLdmVersionCode(): Double {
        val pro = repository.getVehicle()
        val vt = pro?.vehicleType
        return repository.getCountFor(vt).toDouble()
    }

    fun getLastUpdated(): Long = repository.getLastUpdated()

    /**
     * A null route leaves the previous selection untouched, but progress is still set to 1 in both
     * cases; hideProgress sets it back to 0.
     */
    fun setSelectedRouteField(route: RouteModel?) {
        route?.let { selectedRouteField = it }
        progress.value = 1
    }

    fun hideProgress() {
        progress.value = 0
    }

    /**
     * A failed search clears the error and fires routes.call() with no list.
     */
    fun searchRoute(departure: String, arrival: String) {
        launchRequest(
            this@PreferredViewModel.viewModelScope,
            request = {
                searchPair = Pair(departure, arrival)
                repository.fetchLocations(departure, arrival)
            },
            onSuccess = {
                routes.value = it
            },
            onError = {
                clearError()
                routes.call()
            }
        )

    }

    /**
     * Builds the request body with six keys, with tripType always "preferred", and shows loading
     * before the call; both outcomes hide it again.
     */
    fun callApiCreatePreferredTrip(time: String, seats: Int, routeId: String, routeNumber: Int, date: String) {
        val map = HashMap<String, Any>()
        map["routeId"] = routeId
        map["routeNumber"] = routeNumber
        map["date"] = date
        map["time"] = time
        map["seats"] = seats
        map["tripType"] = "preferred"
        showLoading()
        // On success the trip, if present, is handed to repository.onTripChanged before
        // createTripResult fires, so observers see the repository already updated.
        launchRequest(
            this@PreferredViewModel.viewModelScope,
            request = {
                repository.fetchAds(map)
            },
            onSuccess = {
                hideLoading()
                it.trip?.let { trip ->
                    repository.onTripChanged(trip)
                }
                createTripResult.value = it
            },
            onError = {
                hideLoading()
                if (it is APIErrorResponse) {
                    // Only an APIErrorResponse reaches observers, carrying its code; any other
                    // failure is cleared and no event is posted.
                    errorResult.value = it.code
                }
                else {
                    clearError()
                }
            }
        )

    }

    fun getPickupZone(geo: String) {
        launchRequest(
            this@PreferredViewModel.viewModelScope,
            request = {
                repository.fetchCountries(geo)
            },
            onSuccess = {
                hideLoading()
                pickupZone.value = it
            },
            onError = {
                hideLoading()
                pickupZone.call()
            }
        )

    }

    /**
     * Both _id and routeNumber must be non-null; the !! checks run inside the request lambda, and
     * the detail is always requested with the fixed type "preferred".
     */
    fun getRouteDetail(model: RouteModel) {
        launchRequest(
            this@PreferredViewModel.viewModelScope,
            request = {
                repository.verifyCode(model._id!!, model.routeNumber!!, "preferred")
            },
            onSuccess = {
                routeDetail.value = it
            },
            onError = {
                clearError()
                routeDetail.call()
            }
        )
    }
}
