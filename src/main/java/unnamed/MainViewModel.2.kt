package unnamed

import android.location.Location
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class MainViewModel : AppViewModel() {

    fun getSettingMarketplace(location: Location?): Flow<ZoneResponse?> {
        return flow {
            showLoading()
            val category = repository.getVehicle()
            // A missing vehicle sends an empty vehicle type, and a null location is passed on as
            // is.
            val queries: HashMap<String, Any> = RequestBodies.buildVehicleLocationQuery(category?.vehicleType ?: "", location)
            val response = UiUtils.networkBoundResource {
                getSettingMarketplaceRequest(queries)
            }
            if (response == null) {
                clearError()
                return@flow
            }
            // Every returned zone is marked as the current one
            val zones = response.zones?.value ?: return@flow
            zones.forEach { it.isCurrentZone = true }
            emit(response)
            hideLoading()
        }
    }

    fun getWalletBalance(): Flow<ReviewFeedbackResponse?> {
        return flow {
            val zoneId = repository.getCategory()
            val currency = repository.getCachedCurrencies()?.get(0)?.iso
            showLoading()

            val queries = HashMap<String, Any>()
            // The zone id takes priority, so at most one of the two keys is ever sent.
            if (!zoneId.isNullOrEmpty()) {
                queries["zoneId"] = zoneId
            } else if (!currency.isNullOrEmpty()) {
                queries["currencyISO"] = currency
            } else {
                clearError()
            }
            // The request is still sent when neither key was added, with an empty query map.
            emit(UiUtils.networkBoundResource { repository.submitReview(queries) })
            hideLoading()
        }
    }

    fun joinQueue(queueId: String, location: Location): Flow<ForceQueueEvent?> {
        return flow {
            showLoading()
            val queries = RequestBodies.buildQueueLocationBody(queueId, location.latitude, location.longitude)
            val response = UiUtils.networkBoundResource { repository.fetchShuttles(queries) }
            if (response == null) {
                clearError()
            } else {
                hideLoading()
                // Queue position and settings are stored only for return code 1, but the response
                // is emitted for any code.
                if (response.returnCode == 1) {
                    repository.updateUser(true, response.queueId, response.position)
                    repository.setSettings(response.queueInfo)
                }
                emit(response)
            }
        }
    }

    fun leaveQueue(): Flow<Int> {
        return flow {
            val platform = repository.getLocale()
            val queries = RequestBodies.buildQueueGeoBody(platform, null)
            showLoading()
            val response = UiUtils.networkBoundResource { repository.submitVehicle(queries) }
            hideLoading()
            // A non-1 return code is handled like no response, and nothing is emitted.
            if (response == null || response.returnCode != 1) {
                clearError()
            } else {
                repository.setEnabled(false)
                repository.setSyncInterval(0)
                emit(response.returnCode)
            }
        }
    }

    fun getEarning(): Flow<EarningResponse?> {
        return flow {
            var currency = getCurrencyOther()
            if (currency == null) {
                currency = getCurrencies()?.get(0)
            }

            val isoCurrency = currency?.iso
            // Ends the flow without emitting when no currency ISO is found.
            if (isoCurrency.isNullOrEmpty()) return@flow
            // The formatter uses the device's default time zone; the Calendar locale changes
            // neither the instant nor the formatted text.
            val calendar: Calendar = Calendar.getInstance(Locale("vi", "VN"))
            val time: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime())

            val user = repository.getHeaderMap()
            val fleet = user["fleetId"] ?: ""
            val drivers = user["userId"] ?: ""
            val queries =
                RequestBodies.buildDriverTimeQuery(fleet, time, drivers, isoCurrency)

            val response = UiUtils.networkBoundResource { repository.fetchEarnings(queries) }
            // An empty currency in the response is filled with the requested ISO; a null response
            // is emitted as null.
            if (response?.currencyISO.isNullOrEmpty()) {
                response?.currencyISO = isoCurrency
            }
            emit(response)
        }
    }
}
