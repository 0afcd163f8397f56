package unnamed

import android.location.Location
import com.google.gson.JsonElement
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

// Suspend forms of DataRepository's Continuation-taking members, so Kotlin callers can call them as suspend functions.

suspend fun DataRepository.getPendingCount(): Int = suspendCoroutineUninterceptedOrReturn { getPendingCount(it) }
suspend fun DataRepository.fetchRegistrations(params: HashMap<String, Any>?): JobResponse = suspendCoroutineUninterceptedOrReturn { fetchRegistrations(params, it) }
suspend fun DataRepository.fetchCurrencies(codes: HashMap<String, Any>?): ReferralError = suspendCoroutineUninterceptedOrReturn { fetchCurrencies(codes, it) }
suspend fun DataRepository.fetchVersions(params: HashMap<String, Any>?): ZoneResponse = suspendCoroutineUninterceptedOrReturn { fetchVersions(params, it) }
suspend fun DataRepository.fetchPayouts(params: JSONObject?): DropExtraResponse = suspendCoroutineUninterceptedOrReturn { fetchPayouts(params, it) }
suspend fun DataRepository.fetchPreferences(params: HashMap<String, Any>?): Any? = suspendCoroutineUninterceptedOrReturn { fetchPreferences(params, it) }
suspend fun DataRepository.fetchQuizzes(params: JSONObject?): ReferUserResponse = suspendCoroutineUninterceptedOrReturn { fetchQuizzes(params, it) }
suspend fun DataRepository.fetchInvitations(params: JSONObject?): StartTripResponse = suspendCoroutineUninterceptedOrReturn { fetchInvitations(params, it) }
suspend fun DataRepository.fetchNearby(fleetCode: String?, qcErlcSetup: String?, customerSessionStatus: String?, heading: Location?, dex: String?): FleetInfo = suspendCoroutineUninterceptedOrReturn { fetchNearby(fleetCode, qcErlcSetup, customerSessionStatus, heading, dex, it) }
suspend fun DataRepository.fetchBookmarks(enableVerMetadata: Int, fd: String?): List<RouteModel> = suspendCoroutineUninterceptedOrReturn { fetchBookmarks(enableVerMetadata, fd, it) }
suspend fun DataRepository.fetchTransfers(params: HashMap<String, Any>?): Any? = suspendCoroutineUninterceptedOrReturn { fetchTransfers(params, it) }
suspend fun DataRepository.fetchPlans(userName: Int, attrPath: Int, qOverrides: String?, total: Int): List<Trip> = suspendCoroutineUninterceptedOrReturn { fetchPlans(userName, attrPath, qOverrides, total, it) }
suspend fun DataRepository.fetchSuggestions(params: HashMap<String, Any>?): SuggestionResponse = suspendCoroutineUninterceptedOrReturn { fetchSuggestions(params, it) }
suspend fun DataRepository.fetchTrips(params: HashMap<String, Any>?): Trip = suspendCoroutineUninterceptedOrReturn { fetchTrips(params, it) }
suspend fun DataRepository.fetchTokens(params: HashMap<String, Any>?): TopUpResponse = suspendCoroutineUninterceptedOrReturn { fetchTokens(params, it) }
suspend fun DataRepository.fetchUserId(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { fetchUserId(params, it) }
suspend fun DataRepository.fetchBooksRemote(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { fetchBooksRemote(params, it) }
suspend fun DataRepository.sendLocationArray(params: org.json.JSONArray?): Any? = suspendCoroutineUninterceptedOrReturn { sendLocationArray(params, it) }
suspend fun DataRepository.fetchWithdrawals(params: HashMap<String, Any>?): WithdrawalResponse = suspendCoroutineUninterceptedOrReturn { fetchWithdrawals(params, it) }
suspend fun DataRepository.fetchTripChanges(params: HashMap<String, Any>?): CurrencySettings.FaceMaskAuth = suspendCoroutineUninterceptedOrReturn { fetchTripChanges(params, it) }
suspend fun DataRepository.fetchTransactionsPage(params: HashMap<String, Any>?): Any? = suspendCoroutineUninterceptedOrReturn { fetchTransactionsPage(params, it) }
suspend fun DataRepository.fetchPoints(params: HashMap<String, Any>?): ApiResponse2 = suspendCoroutineUninterceptedOrReturn { fetchPoints(params, it) }
suspend fun DataRepository.fetchAccounts(params: HashMap<String, Any>?): Any? = suspendCoroutineUninterceptedOrReturn { fetchAccounts(params, it) }
suspend fun DataRepository.fetchReceipts(params: HashMap<String, Any>?): WithdrawResult = suspendCoroutineUninterceptedOrReturn { fetchReceipts(params, it) }
suspend fun DataRepository.fetchRatings(params: HashMap<String, Any>?): BookResponse = suspendCoroutineUninterceptedOrReturn { fetchRatings(params, it) }
suspend fun DataRepository.fetchRides(params: HashMap<String, Any>?): TransactionHistoryResponse2 = suspendCoroutineUninterceptedOrReturn { fetchRides(params, it) }
suspend fun DataRepository.fetchAds(params: HashMap<String, Any>?): AdResponse = suspendCoroutineUninterceptedOrReturn { fetchAds(params, it) }
suspend fun DataRepository.fetchProgress(params: HashMap<String, Any>?): Any? = suspendCoroutineUninterceptedOrReturn { fetchProgress(params, it) }
suspend fun DataRepository.fetchNotes(params: HashMap<String, Any>?): MarketplaceResponse = suspendCoroutineUninterceptedOrReturn { fetchNotes(params, it) }
suspend fun DataRepository.fetchNotifications(params: JSONObject?): DeliveryResponse = suspendCoroutineUninterceptedOrReturn { fetchNotifications(params, it) }
suspend fun DataRepository.fetchOffers(params: HashMap<String, Any>?): OffersResponse = suspendCoroutineUninterceptedOrReturn { fetchOffers(params, it) }
suspend fun DataRepository.fetchSuggestedTrips(params: HashMap<String, Any>?): SuggestedTripsResponse = suspendCoroutineUninterceptedOrReturn { fetchSuggestedTrips(params, it) }
suspend fun DataRepository.fetchNews(params: HashMap<String, Any>?): TransactionHistoryResponse = suspendCoroutineUninterceptedOrReturn { fetchNews(params, it) }
suspend fun DataRepository.fetchAddresses(params: HashMap<String, Any>?): Any? = suspendCoroutineUninterceptedOrReturn { fetchAddresses(params, it) }
suspend fun DataRepository.fetchLoyalty(tripId: String?): Trip = suspendCoroutineUninterceptedOrReturn { fetchLoyalty(tripId, it) }
suspend fun DataRepository.fetchCity(tripId: String?): Trip = suspendCoroutineUninterceptedOrReturn { fetchCity(tripId, it) }
suspend fun DataRepository.fetchBookInfo(params: HashMap<String, Any>?): Any? = suspendCoroutineUninterceptedOrReturn { fetchBookInfo(params, it) }
suspend fun DataRepository.uploadFile(v: JSONObject?, forTemplate: Boolean): JobResponse = suspendCoroutineUninterceptedOrReturn { uploadFile(v, forTemplate, it) }
suspend fun DataRepository.fetchCollections(sources: JSONObject?): UiResult = suspendCoroutineUninterceptedOrReturn { fetchCollections(sources, it) }
suspend fun DataRepository.loginWith(mode: MultipartBody.Part?, credentials: RequestBody?): List<String> = suspendCoroutineUninterceptedOrReturn { loginWith(mode, credentials, it) }
suspend fun DataRepository.fetchStops(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { fetchStops(params, it) }
suspend fun DataRepository.getFields(key: String?): Any? = suspendCoroutineUninterceptedOrReturn { getFields(key, it) }
suspend fun DataRepository.fetchBookingStatus(params: HashMap<String, Any>?): PayoutProfileResponse = suspendCoroutineUninterceptedOrReturn { fetchBookingStatus(params, it) }
suspend fun DataRepository.fetchCarInfo(params: JSONObject?): ArriveBookingResponse = suspendCoroutineUninterceptedOrReturn { fetchCarInfo(params, it) }
suspend fun DataRepository.fetchVehicles(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { fetchVehicles(params, it) }
suspend fun DataRepository.login(code: String?, provider: String?, key: String?, username: String?): ReferralShareData = suspendCoroutineUninterceptedOrReturn { login(code, provider, key, username, it) }
suspend fun DataRepository.fetchBookDetails(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { fetchBookDetails(params, it) }
suspend fun DataRepository.fetchDrivers(params: HashMap<String, Any>?): DriversResponse = suspendCoroutineUninterceptedOrReturn { fetchDrivers(params, it) }
suspend fun DataRepository.fetchLegalTerms(params: JSONObject?): TripBookingData = suspendCoroutineUninterceptedOrReturn { fetchLegalTerms(params, it) }
suspend fun DataRepository.fetchOrders(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { fetchOrders(params, it) }
suspend fun DataRepository.fetchPayments(params: JSONObject?): ApiResponse = suspendCoroutineUninterceptedOrReturn { fetchPayments(params, it) }
suspend fun DataRepository.fetchReports(params: JSONObject?): PlaceholderData = suspendCoroutineUninterceptedOrReturn { fetchReports(params, it) }
suspend fun DataRepository.fetchServices(params: JSONObject?): DeliveryResponse = suspendCoroutineUninterceptedOrReturn { fetchServices(params, it) }
suspend fun DataRepository.fetchFlights(params: JSONObject?): ArriveBookingResponse = suspendCoroutineUninterceptedOrReturn { fetchFlights(params, it) }
suspend fun DataRepository.fetchCoupons(params: JSONObject?): FlightStatus = suspendCoroutineUninterceptedOrReturn { fetchCoupons(params, it) }
suspend fun DataRepository.fetchDriverInfo(params: JSONObject?): ArrayList<Document> = suspendCoroutineUninterceptedOrReturn { fetchDriverInfo(params, it) }
suspend fun DataRepository.fetchTasks(): TaskListResponse = suspendCoroutineUninterceptedOrReturn { fetchTasks(it) }
suspend fun DataRepository.fetchCurrencyRates(params: JSONObject?): ArrayList<Queue2> = suspendCoroutineUninterceptedOrReturn { fetchCurrencyRates(params, it) }
suspend fun DataRepository.fetchDebts(params: JSONObject?): BookingState = suspendCoroutineUninterceptedOrReturn { fetchDebts(params, it) }
suspend fun DataRepository.fetchDriverStatus(params: JSONObject?): ChatMessage = suspendCoroutineUninterceptedOrReturn { fetchDriverStatus(params, it) }
suspend fun DataRepository.fetchReviews(status: String?): SetVehicleResponse = suspendCoroutineUninterceptedOrReturn { fetchReviews(status, it) }
suspend fun DataRepository.fetchPromotions(params: JSONObject?): NoShowResponse = suspendCoroutineUninterceptedOrReturn { fetchPromotions(params, it) }
suspend fun DataRepository.fetchSurvey(params: JSONObject?): JobStartResponse = suspendCoroutineUninterceptedOrReturn { fetchSurvey(params, it) }
suspend fun DataRepository.postBatch(params: HashMap<String, Any>?, cad: Boolean): JobResponse = suspendCoroutineUninterceptedOrReturn { postBatch(params, cad, it) }
suspend fun DataRepository.fetchPaymentStatus(v: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { fetchPaymentStatus(v, it) }
suspend fun DataRepository.fetchUserSettings(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { fetchUserSettings(params, it) }
suspend fun DataRepository.fetchTickets(params: HashMap<String, Any>?): Any? = suspendCoroutineUninterceptedOrReturn { fetchTickets(params, it) }
suspend fun DataRepository.loginWithToken(mode: MultipartBody.Part?, credentials: RequestBody?): List<String> = suspendCoroutineUninterceptedOrReturn { loginWithToken(mode, credentials, it) }
suspend fun DataRepository.uploadAvatar(mode: MultipartBody.Part?): Any? = suspendCoroutineUninterceptedOrReturn { uploadAvatar(mode, it) }
suspend fun DataRepository.uploadPayload(data: JsonElement?): retrofit2.Response<Void> = suspendCoroutineUninterceptedOrReturn { uploadPayload(data, it) }
suspend fun DataRepository.verifyCode(phoneNum: String?, code: Int, verificationId: String?): RouteDetail = suspendCoroutineUninterceptedOrReturn { verifyCode(phoneNum, code, verificationId, it) }
suspend fun DataRepository.updateExtraDestination(params: JSONObject?): DestinationResponse = suspendCoroutineUninterceptedOrReturn { updateExtraDestination(params, it) }
suspend fun DataRepository.fetchAccountStatus(params: HashMap<String, Any>?): AccountStatus = suspendCoroutineUninterceptedOrReturn { fetchAccountStatus(params, it) }
suspend fun DataRepository.submitRating(subscription: HashMap<String, Any>?, authToken: String?): Any? = suspendCoroutineUninterceptedOrReturn { submitRating(subscription, authToken, it) }
suspend fun DataRepository.fetchEarnings(params: HashMap<String, Any>?): EarningResponse = suspendCoroutineUninterceptedOrReturn { fetchEarnings(params, it) }
suspend fun DataRepository.updateDeviceToken(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { updateDeviceToken(params, it) }
suspend fun DataRepository.fetchContacts(params: JSONObject?): ProfileResponse = suspendCoroutineUninterceptedOrReturn { fetchContacts(params, it) }
suspend fun DataRepository.fetchCount(): Int = suspendCoroutineUninterceptedOrReturn { getCount(it) }
suspend fun DataRepository.cancelTripIntercity(params: JSONObject?): CancelIntercityResponse = suspendCoroutineUninterceptedOrReturn { cancelTripIntercity(params, it) }
suspend fun DataRepository.getReportSettlement(params: HashMap<String, Any>?): JsonElement = suspendCoroutineUninterceptedOrReturn { getReportSettlement(params, it) }
suspend fun DataRepository.checkDriverBalance(params: JSONObject?): DriverBalanceResponse = suspendCoroutineUninterceptedOrReturn { checkDriverBalance(params, it) }
suspend fun DataRepository.submitReview(params: HashMap<String, Any>): JsonElement = suspendCoroutineUninterceptedOrReturn { submitReview(params, it) }
suspend fun DataRepository.fetchShuttles(params: JSONObject?): ForceQueueEvent = suspendCoroutineUninterceptedOrReturn { fetchShuttles(params, it) }
suspend fun DataRepository.submitVehicle(params: JSONObject?): LeaveQueueResponse = suspendCoroutineUninterceptedOrReturn { submitVehicle(params, it) }
suspend fun DataRepository.fetchInboxCount(params: HashMap<String, Any?>?): JsonElement = suspendCoroutineUninterceptedOrReturn { fetchInboxCount(params, it) }
/** Wallet balances (get_wallet_info) for the wallet screens. */
suspend fun DataRepository.submitReview(params: Map<String, Any?>): PayoutInfoResponse =
    com.google.gson.Gson().fromJson(remoteDataSource.getWalletBalance(HashMap(params)), PayoutInfoResponse::class.java)
/** Logs the driver out over the socket ("logout"). */
suspend fun DataRepository.fetchTripHistory(params: JSONObject): Any = remoteDataSource.logout(params)
/** One page of the referral earning report (report host). */
suspend fun DataRepository.fetchPending(params: Map<String, Any?>): ReferralReportResponse =
    com.google.gson.Gson().fromJson(remoteDataSource.getReferralReport(HashMap(params)), ReferralReportResponse::class.java)
/** The fleet's preset top-up amounts (default_value_topup). */
suspend fun DataRepository.fetchCardDetails(fleetId: String): DriverAppResponse =
    com.google.gson.Gson().fromJson(remoteDataSource.getDefaultValueTopup(fleetId), DriverAppResponse::class.java)
/** Tops up the driver's credit wallet by card ("topupDriverBalance" over the socket). */
suspend fun DataRepository.fetchDeals(params: JSONObject): TopupDriverBalanceResponse = remoteDataSource.topupDriverBalance(params)
/** Adds a card through the gateway ("createCreditToken" over the socket). */
suspend fun DataRepository.fetchSummary(params: JSONObject): CreditTokenResponse = remoteDataSource.createCreditToken(params)
/** A Stripe setup-intent client secret for adding a card (payment/get_client_secret). */
suspend fun DataRepository.fetchClientSecret(params: Map<String, Any?>): WalletResponse =
    com.google.gson.Gson().fromJson(remoteDataSource.getClientSecret(HashMap(params)), WalletResponse::class.java)
/** Deletes saved cards ("deleteListCreditToken" over the socket). */
suspend fun DataRepository.fetchProfile(params: JSONObject): DeleteCardResponse = remoteDataSource.deleteListCreditToken(params)
/** The saved cards and payment methods for a top-up ("getListCard" over the socket). */
suspend fun DataRepository.fetchRideInfo(params: JSONObject): ListCardResponse = remoteDataSource.getCards(params)
/** The passenger with a phone number (get_customer_by_phone). */
suspend fun DataRepository.fetchMemberships(params: HashMap<String, Any>): Customer =
    com.google.gson.Gson().fromJson(remoteDataSource.getCustomerByPhone(params), Customer::class.java)
suspend fun DataRepository.fetchRefs(params: HashMap<String, Any>?): ItemList = com.google.gson.Gson().fromJson(suspendCoroutineUninterceptedOrReturn<JsonElement> { fetchRefs(params, it) }, ItemList::class.java)
suspend fun DataRepository.fetchLocations(departure: String, arrival: String): List<RouteModel> = suspendCoroutineUninterceptedOrReturn { fetchLocations(departure, arrival, it) }
suspend fun DataRepository.fetchCountries(geo: String): PickupZone = com.google.gson.Gson().fromJson(suspendCoroutineUninterceptedOrReturn<JsonElement> { fetchCountries(geo, it) }, PickupZone::class.java)
suspend fun DataRepository.fetchLimits(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { fetchLimits(params, it) }
suspend fun DataRepository.fetchTransactions(params: HashMap<String, Any>): ApiResponse4 = com.google.gson.Gson().fromJson(suspendCoroutineUninterceptedOrReturn<JsonElement> { fetchTransactions(params, it) }, ApiResponse4::class.java)
suspend fun DataRepository.fetchStatus(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { fetchStatus(params, it) }
suspend fun DataRepository.fetchFeedback(params: HashMap<String, Any>): ReportResponse = com.google.gson.Gson().fromJson(suspendCoroutineUninterceptedOrReturn<JsonElement> { fetchFeedback(params, it) }, ReportResponse::class.java)
suspend fun DataRepository.fetchInboxDetail(id: String): InboxDetail = com.google.gson.Gson().fromJson(suspendCoroutineUninterceptedOrReturn<JsonElement> { fetchInboxDetail(id, it) }, InboxDetail::class.java)
suspend fun DataRepository.markInboxRead(params: JSONObject?): Any? = suspendCoroutineUninterceptedOrReturn { markInboxRead(params, it) }
