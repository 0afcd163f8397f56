package unnamed

import android.location.Location
import kotlinx.coroutines.flow.flow

class MainViewModel : AppViewModel() {


    fun getInboxUnread() = flow {
        // Non-premium users get a flow that completes without emitting anything.
        if (!dataManager.isPremiumUser()) return@flow
        val headers = dataManager.getHeaderMap()
        val queries = HashMap<String, Any?>()
        queries["fleetId"] = headers["fleetId"] ?: ""
        val criteria = HashMap<String, Any>()
        criteria["userId"] = headers["userId"] ?: ""
        queries["criteria"] = criteria
        val model = UiUtils.networkBoundResource { dataManager.fetchInboxCount(queries) }
        if (model != null) {
            // The unread count is stored as page size before it is emitted.
            dataManager.setPageSize(model.unread)
            emit(model)
        }
    }

    fun getListMarketplace(
        time: Pair<String, String>,
        mCurrentSetting: CurrentMarketFilter,
        location: Location,
        zones: List<ZoneDataItem>
    ) = flow {
        if (time.first.isEmpty()) return@flow
        val vehicleType = dataManager.getVehicle()?.vehicleType ?: ""


        // With promo disabled, null is sent rather than an empty list.
        val arrayServices =
            if (isPromoEnabled()) mCurrentSetting.arrayServices.filter { it.enable == true }
                .map { it.text } else null

        val arrayAddl =
            if (isPromoEnabled()) mCurrentSetting.arrayAddl.filter { it.enable == true }
                .map { it.text } else null

        val map = RequestBodies.buildPickupRequestMap(
            vehicleType,
            location = location,
            zones = zones,
            time,
            arrayServices = arrayServices,
            arrayAddl
        )
        val model = UiUtils.networkBoundResource { dataManager.fetchNotes(map) }
        hideLoading()
        // A null result is still emitted after clearing the error, so collectors must handle null.
        if (model == null) clearError()
        emit(model)

    }

    fun getListQueue(location: Location) = flow {
        showLoading()
        val language = dataManager.getLanguageCode()
        val queries = RequestBodies.buildFleetLocationBody(
            language,
            location.latitude,
            location.longitude
        )
        val model = UiUtils.networkBoundResource { dataManager.fetchCurrencyRates(queries) }
        // Loading is hidden before the result is checked, so it clears on both success and
        // failure.
        hideLoading()
        // Unlike the other lists, a failed fetch emits nothing here.
        if (model == null) clearError() else emit(model)
    }


    fun getListRoute(page: Int, type: String) = flow {
        val model = UiUtils.networkBoundResource { dataManager.fetchBookmarks(page, type) }
        if (model == null) clearError()
        emit(model)
    }

    fun getMaskFaceSetting(location: Location)  = flow {
        val queries = HashMap<String, Any>()
        // Longitude comes before latitude here; swapping them sends a different point.
        val array =
         arrayListOf(location.longitude, location.latitude)
        queries["geo"] = array
        val mask = UiUtils.networkBoundResource { dataManager.fetchTripChanges(queries) }
        if (mask != null) {
            dataManager.setFaceMaskAuth(mask)
            emit(mask)
        }
    }


}
