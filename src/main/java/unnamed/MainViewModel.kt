package unnamed

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONArray
import org.json.JSONObject

class MainViewModel : AppViewModel() {

    class ViewModelCallbacks : ViewModelContract.Callbacks

    fun getPosition(location: Location): Flow<Any?> = flow {
        val currentLocation = repository.getCurrentLocation()

        val queueGeoBody = RequestBuilder.buildQueueGeoBody(currentLocation, location)
        val response = Utils.networkBoundResource { repository.fetchResponses(queueGeoBody) } ?: return@flow

        // The raw text is emitted before parsing, so collectors get it even when parsing fails.
        emit(response.toString())

        // Only the first "/" segment is read. "0" turns the service off, clears settings and emits
        // 1. "3/x" calls onQueueRangeChanged(3). A non-numeric segment is dropped by the catch.
        val parts = response.toString().split("/")
        try {
            val first = parts[0]
            if (first == "0") {
                repository.setEnabled(false)
                repository.setSettings(null)
                emit(1)
            } else {
                onQueueRangeChanged(parts[0].toInt())
            }
        } catch (e: Throwable) {
            // A malformed position response is ignored
        }
    }

    fun cancelTripIntercity(tripId: String): Flow<TripResponse?> = flow {
        val query = JSONObject().apply { put("tripId", tripId) }

        val responseBody = Utils.networkBoundResource { repository.cancelTripIntercity(query) }
        val data = responseBody ?: run {
            showError()
            return@flow
        }

        // Only code 1 removes the trip locally; the response is emitted either way.
        if (data.code?.toInt() == 1) {
            repository.markTripCompleted(tripId)
            repository.deleteTrip(tripId)
        }

        emit(data)
    }

    fun changeStatus(checked: Boolean): Flow<Int?> = flow {
        showLoading()
        val result = Utils.networkBoundResource { if (!checked) repository.fetchCount() else repository.fetchRecords() }
        // Hidden before the null check, so the error path also hides it.
        hideLoading()

        if (result == null) {
            showError()
            return@flow
        }

        when (result) {
            1 -> {
                // Unchecked maps to 2, checked to 1.
                val countValue = if (!checked) 2 else 1
                if (countValue == 2 && !repository.isTestMode) {
                    repository.setEnabled(false)
                }
                repository.setTimeout(countValue)
                emit(countValue)
            }

            2 -> emit(3)
            3 -> emit(5)
            else -> emit(4)
        }
    }

    fun getReportSettlement(
        startDate: String,
        endDate: String,
        driverId: String,
        currencyISO: String,
        statistics: Boolean
    ): Flow<ApiResponse3?> = flow {
        showLoading()
        val rating = repository.rating
        val query = RequestBuilder.buildStatisticsQuery(rating, startDate, endDate, driverId, currencyISO, statistics)
        val responseBody = Utils.networkBoundResource { repository.getReportSettlement(query) }
        hideLoading()

        // Any returnCode other than 200 ends without emitting.
        if (responseBody == null || responseBody.returnCode == 200) {
            emit(responseBody)
        }
    }

    fun checkBalance(location: LatLng): Flow<BalanceResponse?> = flow {
        // Only false stops here; a null online state continues.
        if (getDriverOnline() == false) return@flow
        if (!repository.isExpired) return@flow

        val params = JSONObject()
        // Longitude goes before latitude; swapping them sends a different point.
        val coords = JSONArray()
        coords.put(location.longitude)
        coords.put(location.latitude)
        params.put("geo", coords)

        val responseBody = Utils.networkBoundResource { repository.fetchPaymentStatus(params) }
        emit(responseBody)
    }
}
