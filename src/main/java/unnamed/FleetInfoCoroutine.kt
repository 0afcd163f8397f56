/*
 * Builds a request body from fleet, vehicle type and corporate id, fetches with it, and emits the
 * result unchanged, null included.
 */
package unnamed

import org.json.JSONObject
import androidx.lifecycle.LiveDataScope

suspend fun BooksViewModel.fleetInfoCoroutine(
    fleetId: String,
    vehicleType: String,
    corporateId: String?,
    collector: LiveDataScope<BookingState?>
) {
    val jsonObject = RequestBodies.INSTANCE.buildVehicleTypeBody(fleetId, vehicleType, corporateId ?: "")
    val info = UiUtils.networkBoundResource {
        repository.fetchDebts(jsonObject)
    }
    collector.emit(info)
}
