/*
 * Loads fleet information for the current driver and exposes it as LiveData, with a loading state
 * shown while the request runs.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class FleetViewModel @Inject constructor(): AppViewModel() {

    /**
     * Read from the repository again on each access, not cached.
     */
    val driverId get() = repository.getUserId()

    fun checkFleetInfo(fleetId: String): LiveData<FleetInfo?> = liveData {
        showLoading()
        val fleetInfo = networkBoundResource {
            // Passes this coroutine's continuation as the repository callback, so the fetch
            // resumes here with its result.
            suspendCoroutineUninterceptedOrReturn<FleetInfo> { repository.fetchNearby(this@FleetViewModel.driverId, fleetId, null, null, null, it) }
        }
        // On null nothing is emitted and only clearError runs; hideLoading is not called on this
        // path.
        if (fleetInfo == null) clearError()
        else {
            hideLoading()
            emit(fleetInfo)
        }
    }

}
