package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** Intercity schedule and its date calendar. */
class ScheduleViewModel @Inject constructor() : AppViewModel() {
    /** How many days ahead a trip can be scheduled (the fleet's maximum book-ahead). */
    fun maxBookAheadDays(): Int = repository.getLastUpdated().toInt()

    /** 24-hour clock for the trip times. */
    fun is24Hour(): Boolean = repository.isFlagSet()

    /** The route's trips without a driver yet, in the route's direction; a failed request posts an empty list. */
    val trips = SingleLiveEvent<List<Trip>>()

    fun loadTrips(route: RouteModel) {
        launchRequest(viewModelScope, {
            repository.fetchPlans(1, TRIPS_PAGE, route.routeId ?: "", route.routeNumber ?: 0)
        }, onSuccess = { trips.value = it }, onError = {
            clearError()
            trips.value = emptyList()
        })
    }

    private companion object {
        const val TRIPS_PAGE = 50
    }
}
