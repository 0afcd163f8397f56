/*
 * Wraps the driver app's remote calls behind one injected object, sending each either as a named
 * event over DriverSocket or as an HTTP request through AppApi or MenuApi. HTTP base URLs are read
 * from dbSource each time a request is built, so a stored value that changes takes effect on the
 * next call. Many HTTP calls run inside retryIO: an HttpException mapped to an "invalid_request"
 * error starts refreshToken, waits two seconds and runs the same block once more. refreshToken
 * shares one job across instances through the companion object, so only one token request runs at
 * a time; its result is serialized with Gson and handed to dbSource.appendNote. Socket wrappers
 * mostly just pair an event name with the type the reply is parsed into.
 */
package unnamed

import android.location.Location
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException
import java.util.HashMap

/**
 * One instance per injection graph; every call shares the same socket, APIs and dbSource, plus the
 * static refreshJob.
 */
@Singleton
class RemoteDataSource @Inject constructor(
    private val menuApi: MenuApi,
    private val appApi: AppApi,
    private val gson: Gson,
    private val socket: DriverSocket,
    private val dbSource: DatabaseSource
) {
    /**
     * Locks on the companion object so the isActive check and the assignment of refreshJob happen
     * as one step across threads. A second caller during an active refresh returns at once. The
     * method does not wait for the launched work, so callers such as retryIO cannot tell when the
     * new token is ready.
     */
    fun refreshToken() = synchronized(RemoteDataSource) {
        if (refreshJob?.isActive == true) {
            return
        }
        // The returned handle is stored so the next call can see whether this refresh is still
        // active; the work runs on a fresh IO scope, not one tied to any screen.
        refreshJob = UiUtils.launchWithResult(CoroutineScope(Dispatchers.IO),
            {
                // Starts empty and is filled by requestOauthToken from the stored driver; with no
                // stored driver the token request goes out with this empty map.
                val params = hashMapOf<String, Any?>()
                requestOauthToken(
                    params
                )
            }, onSuccess = {
                val string = Gson().toJson(it)
                dbSource.appendNote(string)
            })
    }

    /**
     * Base for most HTTP endpoints, read from dbSource.provider. When nothing is stored it falls
     * back to "", so a URL such as "/oauth/app/token" is left without a host.
     */
    private fun getApiUrl(): String {
        return dbSource.provider ?: ""
    }

    /**
     * Base for MenuApi calls, taken from dbSource.providerKey, with the same "" fallback.
     */
    private fun getMenuUrl(): String {
        return dbSource.providerKey ?: ""
    }

    /**
     * Base for the report endpoints (paths under "/api/v1/report" and "/api/v1/object"), taken
     * from dbSource.token, with the same "" fallback.
     */
    private fun getReportUrl(): String {
        return dbSource.token ?: ""
    }

    companion object {
        /**
         * Static, so it is shared by every instance; it is read and written only inside
         * refreshToken's lock on this companion.
         */
        private var refreshJob: Job? = null
    }

    /**
     * Does nothing when already connected, so url only matters for the first connection. Moving to
     * another url needs disconnectSocket first.
     */
    fun connectSocket(url: String) {
        if (socket.isConnected()) {
            return
        }
        socket.connect(url, gson, SocketTypes.Default())
    }

    /**
     * Returns at once; the login runs on a new IO coroutine and its outcome reaches the caller
     * only through listener.
     */
    fun login(
        body: JSONObject, listener: SocketClient.Listener
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            socket.login(body, listener)
        }
    }

    // Retries the call once after refreshing the OAuth token when the server reports an invalid request.
    suspend fun <T> retryIO(
        block: suspend () -> T
    ): T {
        // First attempt; a success returns directly and nothing else in this method runs.
        try {
            return block()
        } catch (error: Exception) {
            // Only HTTP status failures can lead to a retry; IO errors, parse errors and the like
            // are rethrown unchanged.
            if (error !is HttpException) {
                throw error
            }
            // The mapped value is thrown below when no retry applies, so callers receive it
            // instead of the raw HttpException.
            val apiError = APIErrorResponse.mapError(error)
            if (apiError is APIErrorResponse && apiError.error == "invalid_request") {
                // refreshToken may return without starting anything if a refresh is already
                // active, and it never waits. The fixed 2000 ms delay is the only gap before the
                // second attempt.
                refreshToken()
                delay(2000)
                // Exactly one retry: an exception from this second call goes to the caller without
                // mapping or another refresh.
                return block()
            }

            throw apiError
        }
    }

    fun disconnectSocket() = socket.disconnect()
    fun isSocketConnected() = socket.isConnected()

    /**
     * Fills the caller's map in place with OAuth fields for the stored driver, then posts it.
     * Example: retryCount 1 gives username, password, grant_type "password", device_token,
     * client_id and client_secret; any other count gives phone (when known), grant_type
     * "device_token", device_token, client_id and client_secret.
     */
    suspend fun requestOauthToken(
        params: HashMap<String, Any?>,
    ): TokenResponse {
        val currentDriver = dbSource.driverInfo
        // With no driver stored, params go out as the caller passed them.
        if (currentDriver != null) {
            // Only a count of exactly 1 selects the password grant; 0, 2 and higher all take the
            // device-token branch.
            if (dbSource.retryCount == 1) {
                params["username"] = currentDriver.userName ?: ""
                params["password"] = currentDriver.password ?: ""
                params["grant_type"] = "password"
            } else {
                // The phone entry is a nested map of number and country, and it is left out
                // entirely when phoneFormat is null.
                currentDriver.phoneFormat?.let {
                    params["phone"] = hashMapOf(
                        "number" to it.number,
                        "country" to it.country
                    )
                }

                params["grant_type"] = "device_token"
            }
            // Set in both branches; a missing imei is sent as "".
            params["device_token"] = currentDriver.imei ?: ""
            // client_id is derived from the driver's fleetId; client_secret below is derived from
            // this client_id unless a stored value exists.
            val clientId = RequestBodies.INSTANCE.withDataSuffix(currentDriver.fleetId)
            // Uses the second entry of dbSource.countryCodes() when it is present and not empty; a
            // null list, null entry or empty string all fall back to resolveClientId(clientId).
            val clientSecret = dbSource.countryCodes()?.get(1)?.takeUnless { it.isEmpty() }
                ?: RequestBodies.INSTANCE.resolveClientId(clientId)
            params["client_id"] = clientId
            params["client_secret"] = clientSecret
        }
        // Not wrapped in retryIO, so an error here goes straight to the caller; for refreshToken,
        // that means into launchWithResult.
        return appApi.getOauthToken("${getApiUrl()}/oauth/app/token", params)
    }

    /**
     * The socket wrapper used (request, requestGet, requestPut, requestPost, requestAck) is fixed
     * per event name; the class argument is the type the reply is parsed into.
     */
    suspend fun sendFleetData(params: JSONArray) = socket.requestGet("f1", params, Any::class.java)
    suspend fun bookIn() = socket.request("bookIn", JSONObject(), Int::class.java)
    suspend fun bookOff() = socket.request("bookOff", JSONObject(), Int::class.java)
    suspend fun getPosition(params: JSONObject) = socket.request("getPosition", params, Any::class.java)
    suspend fun checkDriverBalance(params: JSONObject) =
        socket.requestGet("checkDriverBalance", params, DriverBalanceResponse::class.java)

    suspend fun editProfile(params: JSONObject) =
        socket.request("editProfile", params, ProfileResponse::class.java)


    /**
     * Not suspending; it only hands the book id to the socket for tracking.
     */
    fun setTrackingBook(bookId: String) = socket.trackBook(bookId)

    fun socketConnectionState(): SocketClient.State = socket.connectionState()

    suspend fun updateBDestination(params: JSONObject) = socket.request(
        "updateBDestination", params, DestinationResponse::class.java
    )

    /**
     * Same payload, different event: "acceptPre" for prebookings and "accept" otherwise, both
     * parsed as JobResponse.
     */
    suspend fun acceptJobAsync(params: JSONObject, isPrebook: Boolean) = when (isPrebook) {
        true -> socket.request("acceptPre", params, JobResponse::class.java)
        else -> socket.request("accept", params, JobResponse::class.java)
    }

    /**
     * HTTP counterpart of acceptJobAsync; both paths go through retryIO, so an expired token costs
     * one refresh and a two-second wait before the second attempt.
     */
    suspend fun acceptJob(params: HashMap<String, Any?>, isPrebook: Boolean) = when (isPrebook) {
        true -> retryIO {
            appApi.acceptPre("${getApiUrl()}/api/v3/booking/accept_pre", params)
        }
        else -> retryIO {
            appApi.accept("${getApiUrl()}/api/v3/booking/accept", params)
        }
    }

    /**
     * cancel and driver_cancel use requestPut while deny uses requestGet; each reply is read as
     * Any.
     */
    suspend fun cancel(params: JSONObject) = socket.requestPut("cancel", params, Any::class.java)
    suspend fun deny(params: JSONObject) = socket.requestGet("deny", params, Any::class.java)
    suspend fun driverCancel(params: JSONObject) = socket.requestPut("driver_cancel", params, Any::class.java)

    suspend fun received(params: JSONObject) = socket.requestGet("received", params, Any::class.java)
    suspend fun updateDeviceToken(params: JSONObject) = socket.request("updateDeviceToken", params, Any::class.java)
    /**
     * A TypeToken carries the full declared type to the socket parser, unlike the ::class.java
     * form used by most wrappers.
     */
    suspend fun getMyTrips(params: JSONObject): TripBookingData =
        socket.request("getMyTrips", params, object : TypeToken<TripBookingData>() {}.type)

    suspend fun arriveBooking(params: JSONObject) =
        socket.request("arrive_booking", params, ArriveBookingResponse::class.java)

    suspend fun startTrip(params: JSONObject) = socket.request("startTrip", params, JobStartResponse::class.java)
    suspend fun drop(params: JSONObject) = socket.request("drop", params, ApiResponse::class.java)
    suspend fun dropExtraDestination(params: JSONObject) = socket.request(
        "dropExtraDestination", params, DropExtraResponse::class.java
    )


    /**
     * The reply to "complete" is parsed as WalletResponse.
     */
    suspend fun complete(params: JSONObject) = socket.requestPut("complete", params, WalletResponse::class.java)

    suspend fun noShow(params: JSONObject) = socket.request("noShow", params, NoShowResponse::class.java)

    /**
     * Report endpoints build on getReportUrl rather than getApiUrl.
     */
    suspend fun getEarning(params: HashMap<String, Any?>) = retryIO {
        appApi.getDriverEarning("${getReportUrl()}/api/v1/report/driver-earning", params)
    }

    /**
     * Not wrapped in retryIO, so an "invalid_request" reply reaches the caller without a token
     * refresh; the same holds for getDefaultValueTopup, getLogLevel and removeBankProfile.
     */
    suspend fun resetPassword(params: HashMap<String, Any?>) = appApi.resetPassword(
        "${getApiUrl()}/api/v2/resetPassword", params
    )

    suspend fun getCashWalletHistory(params: HashMap<String, Any?>) = retryIO {
        appApi.getTransactionHistory("${getReportUrl()}/api/v1/report/transaction-history", params)
    }

    suspend fun getReferralHistoryNew(params: HashMap<String, Any?>) = retryIO {
        appApi.getReferralHistory("${getReportUrl()}/api/v1/report/app-referral-history", params)
    }

    suspend fun getReferralReport(params: HashMap<String, Any?>) = retryIO {
        appApi.getReferralEarning("${getReportUrl()}/api/v1/report/referral-earning", params)
    }

    /**
     * Paging values and the route id are passed as separate arguments to the API method rather
     * than joined into the URL.
     */
    suspend fun getListTripsOfRoute(page: Int, limit: Int, id: String, type: Int) = retryIO {
        appApi.getTripsOfRoute("${getApiUrl()}/api/v3/intercity/trips", id, type, page, limit)
    }

    suspend fun getDefaultValueTopup(params: String) = appApi.getDefaultValueTopup(
        "${getApiUrl()}/api/setting/default_value_topup",
        params
    )

    /**
     * The base URL comes from the caller's fleetUrl, not from dbSource.
     */
    suspend fun updateKeyReferralEdited(params: HashMap<String, Any?>, fleetUrl: String) = retryIO {
        appApi.updateReferralEdited("$fleetUrl/api/v3/referral/edited_code", params)
    }

    /**
     * The location body is sent as the given JsonElement with no conversion here.
     */
    suspend fun sendTrackOnline(locationModel: JsonElement) = retryIO {
        appApi.sendDistanceTime("${getApiUrl()}/api/v3/tracking/distance_time", locationModel)
    }

    suspend fun getWalletBalance(params: HashMap<String, Any?>) = retryIO {
        appApi.getWalletInfo("${getApiUrl()}/api/v3/get_wallet_info", params)
    }

    suspend fun setVehicle(params: String) = socket.request(
        "setVehicle", params, SetVehicleResponse::class.java
    )

    suspend fun getLogLevel(params: String) = appApi.getLogLevel(
        "${getApiUrl()}/api/log_level",
        params
    )

    suspend fun createCreditToken(params: JSONObject) = socket.request(
        "createCreditToken", params, CreditTokenResponse::class.java
    )

    suspend fun deleteListCreditToken(params: JSONObject) = socket.request(
        "deleteListCreditToken", params, DeleteCardResponse::class.java
    )

    suspend fun getCards(params: JSONObject) = socket.request(
        "getListCard", params, ListCardResponse::class.java
    )

    /**
     * A TypeToken keeps the ArrayList element type, which a plain Class object cannot hold, so the
     * parser can build Document items.
     */
    suspend fun getDocuments(params: JSONObject): ArrayList<Document> = socket.request(
        "get_documents", params, object : TypeToken<ArrayList<Document>>() {}.type
    )

    suspend fun updateDriverLocation(params: HashMap<String, Any?>) = retryIO {
        appApi.updateDriverLocation("${getApiUrl()}/api/location/f1", params)
    }

    suspend fun trackNotify(params: HashMap<String, Any?>) = retryIO {
        appApi.trackNotification("${getApiUrl()}/api/notification_tracking", params)
    }

    suspend fun checkRequiredFields(params: HashMap<String, Any?>) = retryIO {
        appApi.getRequiredFields("${getApiUrl()}/api/v2/get_required_fields", params)
    }

    suspend fun requestChangePaymentMethod(params: JSONObject) = socket.request(
        "request_change_payment_method", params, Any::class.java
    )

    /**
     * Takes a non-null map, unlike most HTTP wrappers here that accept nullable values.
     */
    suspend fun uploadDocumentStripe(params: HashMap<String, Any>) = retryIO {
        appApi.getGatewayFileId(
            "${getApiUrl()}/api/v3/gateway_file_id",
            params
        )
    }

    suspend fun getClientSecret(params: HashMap<String, Any?>) = retryIO {
        appApi.getClientSecret("${getApiUrl()}/api/v3/payment/get_client_secret", params)
    }

    suspend fun getCars(params: JSONObject): List<LicensePlate> = socket.request(
        "getCars", params, object : TypeToken<List<LicensePlate>>() {}.type
    )

    suspend fun getInboxUnread(params: HashMap<String, Any?>) = retryIO {
        appApi.getInboxNotification("${getReportUrl()}/api/v1/report/inbox-notification", params)
    }

    suspend fun getListInbox(params: HashMap<String, Any?>) = retryIO {
        appApi.getInboxApp("${getReportUrl()}/api/v1/report/get-inbox-app", params)
    }

    /**
     * The id is inserted into the path by string template, so it must already be in the form the
     * path needs.
     */
    suspend fun getInboxDetail(id: String) = retryIO {
        appApi.getInboxContent("${getReportUrl()}/api/v1/object/InboxContent/$id")
    }

    suspend fun checkIntercity() = retryIO {
        // Always asks for the "all" notification set; there is no parameter to narrow it.
        appApi.getIntercityNotifications("${getApiUrl()}/api/v3/intercity/notifications", "all")
    }

    suspend fun checkIntercityInList() = retryIO {
        appApi.fetchRouteNotifications("${getApiUrl()}/api/v3/intercity/route-notifications")
    }

    suspend fun getIntercityZoneName(geo: String) = retryIO {
        appApi.getZoneByGeo("${getApiUrl()}/api/v3/intercity/getzonebygeo", geo)
    }

    suspend fun getRouteDetail(id: String, type: Int, timeType: String) = retryIO {
        appApi.getRouteDetail("${getApiUrl()}/api/v3/intercity/routes/$id", type, timeType)
    }

    suspend fun getTripDetail(tripId: String) = retryIO {
        appApi.getIntercityTrip("${getApiUrl()}/api/v3/intercity/trips/$tripId")
    }

    suspend fun getBookingsFinished(id: String) = retryIO {
        appApi.getFinishedTrips("${getApiUrl()}/api/v3/intercity/finishedtrips/$id")
    }

    suspend fun sos(params: JSONObject) = socket.request("sos", params, Any::class.java)

    suspend fun pickup(params: JSONObject) = socket.request("pickup", params, PlaceholderData::class.java)


    suspend fun getTokenMapProvider(params: JSONObject) = socket.requestPut(
        "getTokenMapProvider", params, Any::class.java
    )

    suspend fun acceptTrip(params: HashMap<String, Any?>) = retryIO {
        appApi.acceptTrip("${getApiUrl()}/api/v3/intercity/accept_trip", params)
    }

    suspend fun cancelTripIntercity(params: JSONObject) = socket.request(
        "cancelTripIntercity", params, CancelIntercityResponse::class.java
    )

    suspend fun offerTrip(params: HashMap<String, Any?>) = retryIO {
        appApi.offerTrip("${getApiUrl()}/api/v3/intercity/trips", params)
    }

    suspend fun startTripIntercity(params: JSONObject) = socket.request(
        "startTripIntercity", params, StartTripResponse::class.java
    )

    suspend fun getListRoute(page: Int, from: String?) = retryIO {
        appApi.getRoutes("${getApiUrl()}/api/v3/intercity/routes", page, from)
    }

    suspend fun searchRoute(q: String, from: String) = retryIO {
        // The last argument is fixed to "preferred" for every search.
        appApi.searchRoutes("${getApiUrl()}/api/v3/intercity/search-routes", q, from, "preferred")
    }

    /**
     * Image part first, then the request body; uploadImageChat passes the same two values to its
     * API in the opposite order.
     */
    suspend fun uploadDeliveryImage(image: MultipartBody.Part, tx: RequestBody) = retryIO {
        appApi.uploadDeliveryImage("${getApiUrl()}/api/v3/delivery/upload", image, tx)
    }

    suspend fun deliveryCollect(params: JSONObject) = socket.request(
        "delivery_collect", params, DeliveryResponse::class.java
    )

    suspend fun deliveryComplete(params: JSONObject) = socket.request(
        "delivery_complete", params, DeliveryCompleteResponse::class.java
    )

    suspend fun deliveryDeliver(params: JSONObject) = socket.request(
        "delivery_deliver", params, DeliveryResponse::class.java
    )

    suspend fun ticketDetail(params: JSONObject) = socket.request(
        "ticketDetail", params, ApiResponse::class.java
    )

    suspend fun updateBankingInfo(params: HashMap<String, Any>) = retryIO {
        appApi.updateBankProfile("${getApiUrl()}/api/v3/update_bank_profile", params)
    }

    suspend fun removeBankProfile(params: HashMap<String, Any>) =
        appApi.removeBankProfile("${getApiUrl()}/api/v3/remove_bank_profile", params)

    suspend fun checkBankingStatus(params: HashMap<String, Any?>) = retryIO {
        appApi.checkStripeAchToken("${getApiUrl()}/api/v3/check_stripe_ACHToken", params)
    }

    suspend fun getSettingMarketPlace(params: HashMap<String, Any>) = retryIO {
        appApi.getMarketplaceFilterSetting("${getApiUrl()}/api/v3/marketplace/filter_setting", params)
    }

    suspend fun getBookingMarketPlace(params: HashMap<String, Any>) = retryIO {
        appApi.getMarketplaceBookings("${getApiUrl()}/api/v3/marketplace/get_bookings", params)
    }

    suspend fun acceptBooking(params: HashMap<String, Any>) = retryIO {
        appApi.acceptMarketplaceBooking("${getApiUrl()}/api/v3/marketplace/accept_booking", params)
    }

    suspend fun topUpForPax(params: HashMap<String, Any>) = retryIO {
        appApi.topUpForPax("${getApiUrl()}/api/v3/driver_topup_pax", params)
    }

    suspend fun editReferralCode(params: HashMap<String, Any>) = retryIO {
        appApi.editReferralCode("${getApiUrl()}/api/v3/referral/edit_code", params)
    }

    suspend fun getBanners() = retryIO {
        appApi.getBannerAds("${getApiUrl()}/api/v3/setting/get_banner_ads")
    }

    suspend fun noShowCountDown(params: JSONObject) = socket.request(
        "noShowCountDown", params, ArriveBookingResponse::class.java
    )

    /**
     * Menu calls use the providerKey base and send an Authorization-style value built as "Token "
     * plus dbSource.countryCode, along with the current language tag.
     */
    suspend fun getMenu(id: String, currencyISO: String) = retryIO {
        menuApi.getMenu(
            "${getMenuUrl()}/menu/$id",
            currencyISO,
            String.format("Token %s", dbSource.countryCode),
            CountryHelper.INSTANCE.getLanguageTag()
        )
    }

    /**
     * Same base, token value and language tag as getMenu, for a body-based item lookup.
     */
    suspend fun getMenuDetail(params: HashMap<String, Any>) = retryIO {
        menuApi.getItemsOutputData(
            "${getMenuUrl()}/item/get_items_output_data",
            params,
            String.format("Token %s", dbSource.countryCode),
            CountryHelper.INSTANCE.getLanguageTag()
        )
    }

    suspend fun getListQueue(params: JSONObject): ArrayList<Queue2> = socket.request(
        "getListQueue", params, object : TypeToken<ArrayList<Queue2>>() {}.type
    )

    /**
     * The same "joinQueue" event is also read as ForceQueueEvent by joinQueueEvent below; the
     * method called decides only how the reply is parsed.
     */
    suspend fun joinQueue(params: JSONObject) = socket.request("joinQueue", params, SystemMessage::class.java)

    suspend fun verifyFaceMask(image: MultipartBody.Part) = retryIO {
        appApi.checkFaceMask("${getApiUrl()}/api/v3/setting/check_facemask", image)

    }

    suspend fun leaveQueue(params: JSONObject) = socket.request(
        "leaveQueue", params, LeaveQueueResponse::class.java
    )

    suspend fun getAboutSetting(params: HashMap<String, Any>) = retryIO {
        appApi.getAboutContent("${getApiUrl()}/api/v3/about/get_content", params)
    }

    suspend fun getFaceMaskAuthSetting(params: HashMap<String, Any>) = retryIO {
        appApi.getFaceMaskSetting("${getApiUrl()}/api/v3/setting/facemask", params)
    }

    /**
     * Body first, then image part, matching uploadChatImage's parameter order.
     */
    suspend fun uploadImageChat(image: MultipartBody.Part, tx: RequestBody) = retryIO {
        appApi.uploadChatImage("${getApiUrl()}/api/v3/chat/upload", tx, image)
    }

    /**
     * The server base is supplied by the caller; only the call itself goes through retryIO.
     */
    suspend fun getContentShareReferral(fleetId: String, promo: String, code: String, server: String): ReferralShareData {
        return retryIO {
            appApi.getReferralSocialContent("$server/api/setting/referral_social", fleetId, promo, code )
        }
    }

    suspend fun getFleetInfo(params: JSONObject) = socket.request(
        "getFleetInfo", params, BookingState::class.java
    )

    suspend fun getFlightInfo(params: JSONObject) = socket.request(
        "getFlightInfo", params, FlightStatus::class.java
    )

    suspend fun topupDriverBalance(params: JSONObject) = socket.request(
        "topupDriverBalance", params, TopupDriverBalanceResponse::class.java
    )

    suspend fun cabHailing(params: JSONObject) = socket.request(
        "cabHailing", params, Book::class.java
    )

    suspend fun loadMessage(bookId: String) = retryIO {
        appApi.getChatLog("${getApiUrl()}/api/v3/logchat", bookId)
    }

    /**
     * Chat goes through requestAck, the only event here sent that way.
     */
    suspend fun sendChatMessage(params: JSONObject) = socket.requestAck(
        "chat", params, ChatMessage::class.java
    )

    suspend fun getListTransactionHistory(params: HashMap<String, Any>) = retryIO {
        appApi.getDriverDepositMobile("${getReportUrl()}/api/v1/report/driver-deposit-mobile", params)
    }

    suspend fun getReportSettlement(params: HashMap<String, Any>) = retryIO {
        appApi.getReportSettlement("${getReportUrl()}/api/v1/report/get-report-settlement", params)
    }

    suspend fun sendSms(params:HashMap<String, Any>) = retryIO {
        appApi.sendSms("${getApiUrl()}/api/v3/emergency/send_sms", params)
    }

    suspend fun getSOSPhoneNumber(params:JSONObject) =
        socket.request("getSOSPhoneNumber", params,SOSNumberResponse::class.java)

    suspend fun getContacts() = retryIO {
        appApi.getEmergencyContacts("${getApiUrl()}/api/v3/emergency/get_contacts")
    }

    suspend fun addContact(params: HashMap<String, Any>) = retryIO {
        appApi.addEmergencyContact("${getApiUrl()}/api/v3/emergency/add_contact", params)
    }

    suspend fun updateContact(params: HashMap<String, Any>) = retryIO {
        appApi.updateEmergencyContact("${getApiUrl()}/api/v3/emergency/update_contact", params)
    }

    suspend fun removeContact(params: HashMap<String, Any>) = retryIO {
        appApi.removeEmergencyContact("${getApiUrl()}/api/v3/emergency/remove_contact", params)
    }

    suspend fun getReport(params: HashMap<String, Any?>) = retryIO {
        appApi.getTicketsByDriver("${getReportUrl()}/api/v1/report/list-tickets-by-driver", params)
    }

    suspend fun getReceipt(params: HashMap<String, Any?>) = retryIO {
        appApi.getTicketsByDriverAndStatus(
            "${getReportUrl()}/api/v1/report/list-tickets-by-driver-and-status",
            params
        )
    }

    suspend fun topUpGCash(params: HashMap<String, Any?>) = retryIO {
        appApi.topUpByWallet("${getApiUrl()}/api/v3/topup_by_wallet", params)
    }

    suspend fun getCustomerByPhone(params: HashMap<String, Any>) = retryIO {
        appApi.getCustomerByPhone("${getApiUrl()}/api/v3/get_customer_by_phone", params)
    }

    suspend fun readInbox(params: JSONObject) = socket.requestGet("readInbox", params, Any::class.java)

    suspend fun deleteListInbox(params: JSONObject) = socket.request("deleteListInbox", params, Any::class.java)

    suspend fun changePassword(params: JSONObject) = socket.request("changePassword", params, UiResult::class.java)

    suspend fun getSettlementReport(params: HashMap<String, Any?>) = retryIO {
        appApi.getSettlementHistory("${getReportUrl()}/api/v1/report/get-settlement-history", params)
    }

    /**
     * Connects to the stored API base before the event, but connectSocket does nothing if a
     * connection is already open, even one made to a different url.
     */
    suspend fun referUser(params: JSONObject) : ReferUserResponse {
        connectSocket("${getApiUrl()}")
        return socket.requestPost("refer_user", params, ReferUserResponse::class.java)
    }

    suspend fun pushLanguage(params: HashMap<String, Any>) = retryIO {
        appApi.updateLanguage("${getApiUrl()}/api/v3/setting/update_language", params)
    }

    suspend fun withdraw(params: HashMap<String, Any>) = retryIO {
        appApi.requestWithdrawal("${getApiUrl()}/api/v3/withdrawal_request", params)
    }

    suspend fun getBook(params: HashMap<String, Any?>) = retryIO {
        appApi.getBookInfo("${getApiUrl()}/api/v3/booking/get_info", params)
    }

    suspend fun getHeatMapsLocation(params: HashMap<String, Any>) = retryIO {
        appApi.getHeatMapAdvance("${getApiUrl()}/api/v3/heatmap_advance", params)
    }

    suspend fun logout(params: JSONObject) = socket.request("logout", params, Any::class.java)

    suspend fun sendMailApp(params: JSONObject) = socket.request("sendMailApp", params, Any::class.java)

    /**
     * Looks up a fleet on a server given by the caller and stores its settings in dbSource when
     * the lookup succeeds. Optional keys are left out when null or empty. Example: fleetId "F",
     * countryCode null, appName "" and a location at latitude 10, longitude 20 give {fleetId=F,
     * platform=android, geo=[20.0, 10.0]}.
     */
    suspend fun checkFleetCode(
        serverUrl: String,
        fleetId: String,
        countryCode: String?,
        initLocation: Location?,
        appName: String?
    ): FleetInfo {
        // Not wrapped in retryIO; the lookup uses only the caller's serverUrl, not the stored
        // bases.
        val response = appApi.getFleetInfo(
            "$serverUrl/api/fleet/info", hashMapOf<String, Any?>().apply {
                put("fleetId", fleetId)
                if (!countryCode.isNullOrEmpty()) {
                    put("countryCode", countryCode)
                }
                if (!appName.isNullOrEmpty()) {
                    put("appName", appName)
                }
                put("platform", "android")

                if (initLocation != null) {
                    // The array puts longitude first and latitude second.
                    put("geo", doubleArrayOf(initLocation.longitude, initLocation.latitude))
                }
            }
        )

        // Only returnCode 200 stores the fleet, including serverUrl; any other code leaves
        // dbSource unchanged.
        if (response.returnCode == 200) {
            dbSource.registerFleet(
                response.fleetId,
                response.isPassword,
                response.isSmsVerifyDriver,
                response.regBy,
                response.isActive,
                serverUrl,
                response.country,
                response.countryCode,
                response.isShowSignUpLink,
                response.termAndPolicy,
                response.fleetToken,
                response.signUpModule
            )
        }

        // The response is returned whatever its code, so callers must check returnCode themselves.
        return response
    }

    /**
     * The reply is parsed as UserInfoResponse.
     */
    suspend fun getUserInfo(params: JSONObject) = socket.request("getUserInfo", params, UserInfoResponse::class.java)
    /** The "joinQueue" answer read with its queue fields (return code, queue id, position, queue). */
    suspend fun joinQueueEvent(params: JSONObject) = socket.request("joinQueue", params, ForceQueueEvent::class.java)
}
