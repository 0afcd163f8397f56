/*
 * Loads one page of trips for a route into a one-shot live event, and reads the vehicle seat count
 * and a flag from the repository.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ListRequestsTripViewModel @Inject constructor() : AppViewModel(){

    val trips = SingleLiveEvent<List<Trip>>()

    fun getListTrips(page: Int, limit: Int, model: RouteModel) {
        launchRequest(viewModelScope, {
            // A missing route id becomes "" and a missing route number becomes 0.
            repository.fetchPlans(page, limit, model.routeId ?: "", model.routeNumber ?: 0)
        }, onSuccess = {
            trips.setValue(it)
        }, onError = {
            clearError()
        })
    }

    fun getVehicleSeats(): Int {
        return repository.getCountFor(repository.getVehicle()?.vehicleType)
    }

    fun isAvailable(): Boolean {
        return repository.isFlagSet()
    }
}
