package unnamed

import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.mivitra.applecabs.driver.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import com.google.android.gms.maps.model.LatLng
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONArray
import org.json.JSONObject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import javax.inject.Inject

class MainViewModel @Inject constructor() : AppViewModel() {

    class ViewModelCallbacks : ViewModelContract.Callbacks

    fun getPosition(location: Location): Flow<Any?> = flow {
        val currentLocation = repository.getLocale()

        val queueGeoBody = RequestBodies.INSTANCE.buildQueueGeoBody(currentLocation, location)
        val response = UiUtils.networkBoundResource { repository.fetchPaymentStatus(queueGeoBody) } ?: return@flow

        // The raw text is emitted before parsing, so collectors get it even when parsing fails.
        emit(response.toString())

        // Only the first "/" segment is read. "0" turns the service off, clears settings and emits
        // 1. "3/x" calls onQueueRangeChanged(3). A non-numeric segment is dropped by the catch.
        val parts = response.toString().split("/")
        try {
            val first = parts[0]
            if (first == "0") {
                repository.setEnabled(false)
                repository.setPreferences(null)
                emit(1)
            } else {
                onQueueRangeChanged(parts[0].toInt())
            }
        } catch (e: Throwable) {
            // A malformed position response is ignored
        }
    }

    fun cancelTripIntercity(tripId: String): Flow<CancelIntercityResponse?> = flow {
        val query = JSONObject().apply { put("tripId", tripId) }

        val responseBody = UiUtils.networkBoundResource { repository.cancelTripIntercity(query) }
        val data = responseBody ?: run {
            clearError()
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
        val result = UiUtils.networkBoundResource { if (!checked) repository.fetchCount() else repository.getPendingCount() }
        // Hidden before the null check, so the error path also hides it.
        hideLoading()

        if (result == null) {
            clearError()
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
        val rating = repository.getDefaultValue()
        val query = RequestBodies.INSTANCE.buildStatisticsQuery(rating, startDate, endDate, driverId, currencyISO, statistics)
        val responseBody = UiUtils.networkBoundResource { repository.getReportSettlement(query) }
            ?.let { com.google.gson.Gson().fromJson(it, ApiResponse3::class.java) }
        hideLoading()

        // Any returnCode other than 200 ends without emitting.
        if (responseBody == null || responseBody.returnCode == 200) {
            emit(responseBody)
        }
    }

    fun checkBalance(location: LatLng): Flow<DriverBalanceResponse?> = flow {
        // Only false stops here; a null online state continues.
        if (getDriverOnline() == false) return@flow
        if (!repository.isExpired) return@flow

        val params = JSONObject()
        // Longitude goes before latitude; swapping them sends a different point.
        val coords = JSONArray()
        coords.put(location.longitude)
        coords.put(location.latitude)
        params.put("geo", coords)

        val responseBody = UiUtils.networkBoundResource { repository.checkDriverBalance(params) }
        emit(responseBody)
    }


    fun getSettingMarketplace(location: Location?): Flow<ZoneResponse?> {
        return flow {
            showLoading()
            val category = repository.getVehicle()
            // A missing vehicle sends an empty vehicle type, and a null location is passed on as
            // is.
            val queries: HashMap<String, Any> = RequestBodies.INSTANCE.buildVehicleLocationQuery(category?.vehicleType ?: "", location)
            val response = UiUtils.networkBoundResource {
                repository.fetchVersions(queries)
            }
            if (response == null) {
                clearError()
                return@flow
            }
            // Every returned zone is marked as the current one
            val zones = response.zones?.value ?: run {
                hideLoading()
                return@flow
            }
            zones.forEach { it.isCurrentZone = true }
            emit(response)
            hideLoading()
        }
    }

    fun getWalletBalance(): Flow<com.google.gson.JsonElement?> {
        return flow {
            val zoneId = repository.getCategory()
            val currency = repository.getCachedCurrencies()?.firstOrNull()?.iso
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
            val queries = RequestBodies.INSTANCE.buildQueueLocationBody(queueId, location.latitude, location.longitude)
            val response = UiUtils.networkBoundResource { repository.fetchShuttles(queries) }
            if (response == null) {
                clearError()
            } else {
                hideLoading()
                // Queue position and settings are stored only for return code 1, but the response
                // is emitted for any code.
                if (response.returnCode == 1) {
                    repository.updateUser(true, response.queueId, response.position)
                    repository.setPreferences(response.queueInfo)
                }
                emit(response)
            }
        }
    }

    fun leaveQueue(): Flow<Int> {
        return flow {
            val platform = repository.getLocale()
            val queries = RequestBodies.INSTANCE.buildQueueGeoBody(platform, null)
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
            var currency = currencyOther
            if (currency == null) {
                currency = currencies?.firstOrNull()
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
                RequestBodies.INSTANCE.buildDriverTimeQuery(fleet, time, drivers, isoCurrency)

            val response = UiUtils.networkBoundResource { repository.fetchEarnings(queries) }
            // An empty currency in the response is filled with the requested ISO; a null response
            // is emitted as null.
            if (response?.currencyISO.isNullOrEmpty()) {
                response?.currencyISO = isoCurrency
            }
            emit(response)
        }
    }


    fun getInboxUnread() = flow {
        // Non-premium users get a flow that completes without emitting anything.
        if (!repository.isPremiumUser()) return@flow
        val headers = repository.getHeaderMap()
        val queries = HashMap<String, Any?>()
        queries["fleetId"] = headers["fleetId"] ?: ""
        val criteria = HashMap<String, Any>()
        criteria["userId"] = headers["userId"] ?: ""
        queries["criteria"] = criteria
        val model = UiUtils.networkBoundResource { repository.fetchInboxCount(queries) }
            ?.let { com.google.gson.Gson().fromJson(it, InboxUnreadResponse::class.java) }
        if (model != null) {
            // The unread count is stored as page size before it is emitted.
            repository.setPageSize(model.unread)
            emit(model)
        }
    }

    fun getListMarketplace(
        time: Pair<String, String>,
        mCurrentSetting: CurrentMarketFilter,
        location: Location,
        zones: List<String>
    ) = flow {
        if (time.first.isEmpty()) return@flow
        val vehicleType = repository.getVehicle()?.vehicleType ?: ""

        // With promo disabled, null is sent rather than an empty list.
        val arrayServices =
            if (isPromoEnabled()) mCurrentSetting.arrayServices.filter { it.enable == true }
                .map { it.text } else null

        val arrayAddl =
            if (isPromoEnabled()) mCurrentSetting.arrayAddl.filter { it.enable == true }
                .map { it.text } else null

        val map = RequestBodies.INSTANCE.buildPickupRequestMap(
            vehicleType,
            location,
            zones,
            kotlin.Pair(time.first, time.second),
            arrayServices,
            arrayAddl
        )
        val model = UiUtils.networkBoundResource { repository.fetchNotes(map) }
        hideLoading()
        // A null result is still emitted after clearing the error, so collectors must handle null.
        if (model == null) clearError()
        emit(model)

    }

    fun getListQueue(location: Location) = flow {
        showLoading()
        val language = repository.getLanguageCode()
        val queries = RequestBodies.INSTANCE.buildFleetLocationBody(
            language,
            location.latitude,
            location.longitude
        )
        val model = UiUtils.networkBoundResource { repository.fetchCurrencyRates(queries) }
        // Loading is hidden before the result is checked, so it clears on both success and
        // failure.
        hideLoading()
        // Unlike the other lists, a failed fetch emits nothing here.
        if (model == null) clearError() else emit(model)
    }

    fun getListRoute(page: Int, type: String?) = flow {
        val model = UiUtils.networkBoundResource { repository.fetchBookmarks(page, type) }
        if (model == null) clearError()
        emit(model)
    }

    fun getMaskFaceSetting(location: Location)  = flow {
        val queries = HashMap<String, Any>()
        // Longitude comes before latitude here; swapping them sends a different point.
        val array =
         arrayListOf(location.longitude, location.latitude)
        queries["geo"] = array
        val mask = UiUtils.networkBoundResource { repository.fetchTripChanges(queries) }
        if (mask != null) {
            repository.saveFaceMaskAuth(mask)
            emit(mask)
        }
    }

    /** The fleet's banner ads (setting/get_banner_ads), fetched only when the fleet has them (addBannerAds). */
    fun getBanners() = flow {
        if (!repository.isLocked()) return@flow
        val banners = UiUtils.networkBoundResource { repository.remoteDataSource.getBanners() }
            ?.let { com.google.gson.Gson().fromJson(it, Array<Banner>::class.java) }
        if (!banners.isNullOrEmpty()) emit(banners.toList())
    }

    /** The image server banner images are read from. */
    fun getImageServer(): String = repository.getCountryCode()

    // Members the main screens (home, trips, report) call.

    /** The driver's stored status: Operation.BOOK_IN (1) or BOOK_OFF (2), as changeStatus saves it. */
    fun getRatingCount(): Int = repository.getAppConfig()?.status ?: Operation.BOOK_OFF

    fun getCountLive(active: Boolean): LiveData<Int?> = changeStatus(active).asLiveData()

    fun getEarningsLive(): LiveData<EarningResponse?> = getEarning().asLiveData()

    fun getEarningsLive(
        startDate: String,
        endDate: String,
        driverId: String,
        currencyISO: String,
        statistics: Boolean
    ) = getReportSettlement(startDate, endDate, driverId, currencyISO, statistics).asLiveData()

    fun getQueueStatusLive(queueId: String, location: Location) = joinQueue(queueId, location).asLiveData()

    fun getRideLocationLive(location: Location) = getListQueue(location).asLiveData()

    fun getDestinationLive(location: Location): LiveData<Any?> = getPosition(location).asLiveData()

    fun getDepositLive(location: LatLng) = checkBalance(location).asLiveData()

    /** The queue the driver joined, as joinQueue stored it. */
    fun getAppSettings(): QueueInfo? = repository.getPreferences()

    fun setQueueStatus(status: Int) = repository.setSyncInterval(status)

    /** 24-hour clock for the trip times. */
    fun isQueueActive(): Boolean = repository.isFlagSet()

    /** Which short form of an address the lists show (BookingLocation.shortAddress). */
    fun getRange(): Int = repository.getItemCount()

    /** The books of one trip, from the local store. */
    fun getBooksById(tripId: String): List<Book> = repository.getTripMessages(tripId)

    /** The driver's user id, sent as driverId with the report requests. */
    val userId: String?
        get() = repository.getHeaderMap()["userId"]

    val currencies: List<Currency>?
        get() = repository.getCurrencies()

    /** The currency the reports were last shown in. */
    var currency: Currency?
        get() = repository.getDefaultCurrency()
        set(value) {
            value?.let { repository.setCurrency(it) }
        }

    val currencyOther: Currency?
        get() = currency

    /** A queue position answer of "3/x": the driver's place changed to 3. */
    private fun onQueueRangeChanged(position: Int) {
        repository.setSyncInterval(position)
    }

    /** The driver's account is activated (null while no profile is stored). */
    fun getDriverOnline(): Boolean? = repository.getCache()?.isActive

    /** The driver profile, for the report page's referral entry. */
    val driverProfileLive: DriverProfile?
        get() = repository.getCache()

    /** Zone ids picked in the marketplace filter. */
    fun getServiceNames(): ArrayList<String>? = repository.getNames()

    fun setZones(zoneIds: ArrayList<String>) = repository.saveZones(zoneIds)

    /** Payment filters of the marketplace (cash on delivery / on pickup). */
    fun getPaymentOptions(): ArrayList<ServiceOption>? = repository.getServices()

    fun savePaymentOptions(options: ArrayList<ServiceOption>) = repository.setServices(options)

    /** Service filters of the marketplace. */
    fun getServiceOptions(): ArrayList<ServiceOption>? = repository.getServiceList()

    fun saveServiceOptions(options: ArrayList<ServiceOption>) = repository.saveServices(options)

    /** The marketplace filter's service and payment options are sent (SignInViewModel.isPromotionEnabled). */
    fun isPromoEnabled(): Boolean = repository.isVisible()

    /** The marketplace zones around the driver. */
    fun getIntercityLiveData(location: Location) = getSettingMarketplace(location).asLiveData()

    /** The marketplace trips for the date range, zones and filter. */
    fun getNearbyTrips(
        location: Location,
        time: Pair<String, String>,
        zones: List<String>,
        filter: CurrentMarketFilter
    ) = getListMarketplace(time, filter, location, zones).asLiveData()

    private val checkScheduled = SingleLiveEvent<Int>()

    /** 1 asks the marketplace page to open its filter. */
    fun getCheckScheduledLive(): LiveData<Int> = checkScheduled

    /** Neither day has new trips left unseen: the trips page hides its nearby dot. */
    fun onDateFilterChanged() {
        errorShown.value = true
    }

    /** The fleet shows the intercity requests tab (generalSetting.intercityShowRequestTabOnDriverApp). */
    fun isRequestTabShown(): Boolean = repository.isAvailable()

    /** The fleet shows the intercity preferred tab (generalSetting.intercityShowPreferredTabOnDriverApp). */
    fun isPreferredTabShown(): Boolean = repository.isHidden()

    /** The vehicle the driver drives, or null when none is picked yet. */
    fun getFleetSettings(): Vehicle? = repository.getVehicle()

    private val bookingResult = MutableLiveData<TripBookingData?>()

    /** My trips: reservations and intercity trips, as loadBooking last received them. */
    fun getBookingResultLive(): LiveData<TripBookingData?> = bookingResult

    /** Loads one page of My trips (socket getMyTrips); a failed request posts null. */
    fun loadBooking(limit: Int, page: Int, intercity: Boolean) {
        viewModelScope.launch {
            val query = RequestBodies.INSTANCE.buildPagingBody(limit, page * limit, intercity)
            bookingResult.value = UiUtils.networkBoundResource { repository.fetchLegalTerms(query) }
                // stored, as the detail screen reads a reservation from the local store by its id
                ?.also { data -> data.bookReservation?.forEach { repository.hasBook(it) } }
        }
    }

    /** Cancels an intercity trip; the answer's code is 1 when cancelled, 0 when too late. */
    fun getTripLive(tripId: String) = cancelTripIntercity(tripId).filterNotNull().asLiveData()

    fun getBookById(bookId: String): Book? = repository.findBook(bookId)

    /** Shows the heat maps instruction sheet once (the stored flag is consumed). */
    fun isTripActive(): Boolean = repository.isBlocked()

    private val heatZone = MutableLiveData<DriversResponse?>()

    /** Heat points of waiting passengers, as loadPaxLocation last received them. */
    fun getHeatZoneLive(): LiveData<DriversResponse?> = heatZone

    /**
     * Asks for the passenger heat points inside the visible map region (a Google or Tencent
     * VisibleRegion); a refresh the driver asked for shows the loading view.
     */
    fun loadPaxLocation(visibleRegion: Any?, zoom: Float, manualRefresh: Boolean) {
        val bounds: Pair<LatLng, LatLng> = when (visibleRegion) {
            is com.google.android.gms.maps.model.VisibleRegion -> visibleRegion.latLngBounds.let {
                Pair(LatLng(it.northeast.latitude, it.southwest.longitude), LatLng(it.southwest.latitude, it.northeast.longitude))
            }
            is com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion -> visibleRegion.latLngBounds.let {
                Pair(LatLng(it.northeast.latitude, it.southwest.longitude), LatLng(it.southwest.latitude, it.northeast.longitude))
            }
            else -> return
        }
        val query = RequestBodies.INSTANCE.buildBoundingBoxQuery(bounds.first, bounds.second, zoom.toInt())
        viewModelScope.launch {
            if (manualRefresh) showLoading()
            val response = UiUtils.networkBoundResource { repository.fetchDrivers(query) }
            if (manualRefresh) hideLoading()
            if (response == null) clearError() else heatZone.value = response
        }
    }

    /** Fares are shown without the promotion (fleet setting). */
    fun isSettingEnabled(): Boolean = repository.isConnected()

    /** The vehicle type shows its estimated fare before the trip is accepted. */
    fun isZoneOpen(vehicleType: String?): Boolean = vehicleType?.let { repository.isDuplicate(it) } ?: false

    /** The fleet shows drivers the heat map of waiting passengers. */
    fun isHeatMapEnabled(): Boolean = repository.isOnline()

    /** Seconds between heat map refreshes; 0 when the fleet sets none. */
    fun getHeatMapInterval(): Int = repository.getMaxRetries()

    /** The fleet lets drivers stand in a taxi-rank queue. */
    fun isLocationShared(): Boolean = repository.isTestMode()

    /** The fleet asks drivers to pick their licence plate. */
    fun isBusy(): Boolean = repository.isDirty()

    /** The driver's vehicle type may take street hails. */
    fun isOnlineOther(): Boolean = repository.isPremiumFeatureEnabled()

    /** The driver stands in a queue. */
    fun isAutoAccept(): Boolean = repository.hasNotifications()

    /** The fleet settles with its drivers, so the report page shows the settlement entry. */
    val isOnBreak: Boolean
        get() = repository.isWaiting()

    /** Inside China the Tencent map is used, when the fleet switches maps there. */
    fun isSurgeActive(): Boolean = repository.isSecure()

    /** Cancelling a booking without a pickup time uses the WOD wording (fleet setting). */
    fun isAvailableForBooking(): Boolean = repository.isOpen()

    /** The driver has completed the profile (it is then under review until activated). */
    fun getCarHailingEnabled(): Boolean? = repository.getCache()?.isComplete

    /** The fleet runs intercity trips, so the trips page has an intercity tab. */
    fun isVehicleSupported(): Boolean = repository.isFirstRun()

    /** The fleet has a marketplace, so the trips page has a nearby tab. */
    fun isPendingApproval(): Boolean = repository.hasCard()

    /** Service filters of the marketplace, for the new-trip dot. */
    fun getIntercityTrips(): ArrayList<ServiceOption>? = getServiceOptions()

    /** Payment filters of the marketplace, for the new-trip dot. */
    fun getIntercityBookings(): ArrayList<ServiceOption>? = getPaymentOptions()

    /** Bookings waiting for the driver, for the confirmed-trips dot. */
    fun getSearchRadius(): Int = repository.getBookCount()

    /** Menu actions picked on the more page (1 profile, 2 settings, 3 wallet ...). */
    val actionEvents = SingleLiveEvent<Int>()

    /** The cash wallet settings of the fleet. */
    fun getDriverProfile(): CashWalletSetting? = repository.getDeviceInfo()
    private val intercityCheckMain = SingleLiveEvent<BookingStatus>()

    /** The intercity flags for the trips page's dot, as the schedule and request tabs last set them. */
    fun getIntercityCheckMain(): SingleLiveEvent<BookingStatus> = intercityCheckMain

    fun setCheckScheduled(checked: Boolean) {
        intercityCheckMain.value = (intercityCheckMain.value ?: BookingStatus()).copy(checkScheduled = checked)
    }

    fun setCheckRequested(requested: Boolean) {
        intercityCheckMain.value = (intercityCheckMain.value ?: BookingStatus()).copy(checkRequested = requested)
    }

    private val intercityNotifications = MutableLiveData<TaskListResponse?>()

    /** The intercity routes with the driver's check marks, as checkIntercityInList last received them. */
    fun getIntercityNotificationsLive(): LiveData<TaskListResponse?> = intercityNotifications

    /** Asks which routes the driver has checked (route notifications); a failed request posts nothing. */
    fun checkIntercityInList() {
        viewModelScope.launch {
            val response = UiUtils.networkBoundResource { repository.fetchTasks() }
            if (response == null) clearError() else intercityNotifications.value = response
        }
    }

    /** The marketplace page asks for this after a resume: the intercity marks are read again. */
    fun refreshData() = checkIntercityInList()

    /** Help centre: the support phone number. */
    fun getQueueId(): String = repository.getVersionName()

    /** Help centre: true offers the call dialog (VoIP) instead of dialling. */
    fun isShuttleEnabled(): Boolean = repository.hasCompletedSetup()

    /** Help centre: the support VoIP id. */
    fun getPaymentMethod(): String = repository.getServerUrl()

    /** Help centre: the call dialog shows its call button. */
    fun isPickupEnabled(): Boolean = repository.isLoggedOut()

    /** Cancels a booking of My trips: pricing type 1 uses cancelBook, other types cancelOtherBook. */
    fun cancelBooking(bookId: String, pricingType: Int) {
        val request = JSONObject()
        request.put("bookId", bookId)
        showLoading()
        viewModelScope.launchRequest({
            if (pricingType == 1) repository.cancelBook(request) else repository.fetchUserSettings(request)
        }, { hideLoading() }, onError = { postError(it) })
    }

    /**
     * Street hail: starts a trip for a walk-up passenger at the driver's position (socket
     * "cabHailing", with the geocoded address when one is found). Emits the new Book, or the
     * error's message.
     */
    fun getAddressToCarHailing(context: Context, location: Location): LiveData<Any?> = flow<Any?> {
        showLoading()
        val address = try {
            @Suppress("DEPRECATION")
            Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)
                ?.firstOrNull()?.getAddressLine(0)
        } catch (e: Throwable) {
            null
        }
        val body = JSONObject()
        body.put("geo", JSONArray().put(location.longitude).put(location.latitude))
        address?.let { body.put("address", it) }
        val result: Any? = try {
            repository.remoteDataSource.cabHailing(body).also { repository.hasBook(it) }
        } catch (e: Throwable) {
            e.message ?: context.getString(R.string.error_connection)
        }
        hideLoading()
        emit(result)
    }.flowOn(Dispatchers.IO).asLiveData()

    /** The report hides its receipt and booking-detail rows when this fleet setting is on. */
    val isWorkingHours: Boolean
        get() = repository.isExpired()

    /** More page entries: each sets the menu action the more page maps to its screen. */
    fun openProfile() { actionEvents.value = 1 }

    fun openSettings() { actionEvents.value = 2 }

    /** 3: the more page loads the wallet balance, then opens the matching wallet screen. */
    fun openWallet() { actionEvents.value = 3 }

    fun openReferral() { actionEvents.value = 4 }

    fun openNotifications() { actionEvents.value = 5 }

    fun openAbout() { actionEvents.value = 6 }

    fun openBanking() { actionEvents.value = 7 }

    fun openDocuments() { actionEvents.value = 8 }

    fun openEmergency() { actionEvents.value = 9 }

    fun openLocationAdvice() { actionEvents.value = 10 }

    /** The fleet's banking info setting (the more page's banking entry). */
    fun getCurrentSetting(): BankingSetting? = repository.getCurrentLocation()

    /** The fleet shows the documents menu. */
    fun isDocumentRequired(): Boolean = repository.isVisible()

    fun getDriverSettings(): DriverProfile? = repository.getCache()

    /** The image server the avatar path is appended to. */
    fun getDriverStatus(): String? = repository.getServerName()

    /** The driver's referral is valid, so the referral entry shows. */
    fun isLicenseValid(): Boolean = repository.getProfile()?.isValid ?: false

    /** The fleet runs the driver deposit (credit wallet). */
    fun isCashEnabled(): Boolean = repository.isPaused()

    fun isWalletEnabled(): Boolean = repository.isPaused()

    /** The fleet enables the driver SOS, so the emergency entry shows. */
    fun isOnDuty(): Boolean = repository.isUpToDate()

    /** Average stars per rating, rounded to one decimal; "5.0" until rated, empty with no config. */
    fun getRatingText(): String {
        val rating = repository.getAppConfig()?.rating ?: return ""
        return if (rating.stars > 0 && rating.times > 0) {
            NumberUtils.round(rating.stars.toDouble() / rating.times, 1).toString()
        } else {
            "5.0"
        }
    }

    /** Unread inbox messages, as getInboxUnread last stored them. */
    fun getStopCount(): Int = repository.getVersion()

    /** The wallet balance (get_wallet_info) for the more page; a failed request posts null. */
    fun getQueueLive(): LiveData<PayoutInfoResponse?> = flow {
        val request = hashMapOf<String, Any?>()
        val zoneId = repository.category
        val currencyISO = repository.cachedCurrencies?.firstOrNull()?.iso
        when {
            !zoneId.isNullOrEmpty() -> request["zoneId"] = zoneId
            !currencyISO.isNullOrEmpty() -> request["currencyISO"] = currencyISO
        }
        showLoading()
        val response = UiUtils.networkBoundResource { repository.submitReview(request) }
        hideLoading()
        emit(response)
    }.asLiveData()

    private val loadingState = SingleLiveEvent<Boolean>()
    private val pendingPickup = SingleLiveEvent<Boolean>()
    private val errorShown = SingleLiveEvent<Boolean>()

    /** New intercity trips: true shows the trips page's intercity dot. */
    fun getLoadingStateLive(): SingleLiveEvent<Boolean> = loadingState

    /** True asks the trips page to show its marketplace filter tooltip. */
    fun getPendingPickupLive(): SingleLiveEvent<Boolean> = pendingPickup

    /** The marketplace was seen: the trips page hides its nearby dot. */
    fun getErrorShownLive(): SingleLiveEvent<Boolean> = errorShown

    /** The trips page's filter button: the marketplace page opens its filter. */
    fun showPickupEvent() {
        checkScheduled.value = 1
    }

    fun isAutoAssign(): Boolean = repository.isAutoAssign()

    /** The under-review banner's tap: the profile screen opens to complete the profile. */
    fun setDriverVisible() = openProfile()
}
