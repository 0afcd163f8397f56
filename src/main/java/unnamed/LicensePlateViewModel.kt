/*
 * Loads the user's vehicles and submits a chosen plate, posting each result to a SingleLiveEvent.
 * Success hides the loading indicator and sets the event value; failure clears the error and calls
 * the event with no value. updatePlate also stores the vehicle from the response in the repository
 * when one is present.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

class LicensePlateViewModel @Inject constructor() : AppViewModel() {
    internal val cars: SingleLiveEvent<List<LicensePlate>> = SingleLiveEvent()
    internal val plateResult: SingleLiveEvent<SetVehicleResponse> = SingleLiveEvent()

    val vehicleInfo: Vehicle
        get() = repository.vehicle

    fun getCars() {
        showLoading()
        viewModelScope.launchRequest({ @Suppress("UNCHECKED_CAST") (repository.fetchVehicles(JSONObject()) as List<LicensePlate>) }, {
            hideLoading()
            cars.value = it
        }, onError = {
            clearError()
            cars.call()
        }
        )
    }

    /**
     * A null id returns at once, so no loading indicator is shown and plateResult is never posted.
     */
    fun updatePlate(id: String?) {
        if (id != null) {
            showLoading()
            viewModelScope.launchRequest({ repository.fetchReviews(id) }, {
                hideLoading()
                if (it.vehicle != null) {
                    repository.saveVehicle(it.vehicle)
                }
                plateResult.value = it
            }, onError = {
                clearError()
                plateResult.call()
            }
            )
        }

    }
}
