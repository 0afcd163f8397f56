package unnamed

import com.google.gson.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Backend REST calls. Each method takes the full URL first ({API} = DatabaseSource.getProvider(),
 * {REPORT} = getToken()); paths are in RemoteDataSource.
 */
interface AppApi {
    /** POST {API}/oauth/app/token: grant_type password or device_token, client_id, client_secret. */
    @POST
    suspend fun getOauthToken(@Url url: String, @Body params: HashMap<String, Any?>): TokenResponse

    /** POST {API}/api/fleet/info: fleetId, countryCode?, appName?, platform, geo? ([lng, lat]). */
    @POST
    suspend fun getFleetInfo(@Url url: String, @Body params: HashMap<String, Any?>): FleetInfo

    /** POST {API}/api/v2/resetPassword: phone {country, number}, fleetId, appType. */
    @POST
    suspend fun resetPassword(@Url url: String, @Body params: HashMap<String, Any?>): BaseResponse

    @POST
    suspend fun accept(@Url url: String, @Body params: HashMap<String, Any?>): JobResponse

    @POST
    suspend fun acceptPre(@Url url: String, @Body params: HashMap<String, Any?>): JobResponse

    @POST
    suspend fun getDriverEarning(@Url url: String, @Body params: HashMap<String, Any?>): EarningResponse

    @POST
    suspend fun getTransactionHistory(@Url url: String, @Body params: HashMap<String, Any?>): TransactionHistoryResponse

    @POST
    suspend fun getReferralHistory(@Url url: String, @Body params: HashMap<String, Any?>): SuggestionResponse

    @POST
    suspend fun getReferralEarning(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun updateReferralEdited(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun getWalletInfo(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun updateDriverLocation(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun trackNotification(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun getRequiredFields(@Url url: String, @Body params: HashMap<String, Any?>): PayoutProfileResponse

    @POST
    suspend fun getGatewayFileId(@Url url: String, @Body params: HashMap<String, Any>): AccountStatus

    @POST
    suspend fun getClientSecret(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun getInboxNotification(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun getInboxApp(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun acceptTrip(@Url url: String, @Body params: HashMap<String, Any?>): Trip

    @POST
    suspend fun offerTrip(@Url url: String, @Body params: HashMap<String, Any?>): AdResponse

    @POST
    suspend fun updateBankProfile(@Url url: String, @Body params: HashMap<String, Any>): SuggestedTripsResponse

    @POST
    suspend fun removeBankProfile(@Url url: String, @Body params: HashMap<String, Any>): JsonElement

    @POST
    suspend fun checkStripeAchToken(@Url url: String, @Body params: HashMap<String, Any?>): WithdrawalResponse

    @POST
    suspend fun getMarketplaceFilterSetting(@Url url: String, @Body params: HashMap<String, Any>): ZoneResponse

    @POST
    suspend fun getMarketplaceBookings(@Url url: String, @Body params: HashMap<String, Any>): MarketplaceResponse

    @POST
    suspend fun acceptMarketplaceBooking(@Url url: String, @Body params: HashMap<String, Any>): JobResponse

    @POST
    suspend fun topUpForPax(@Url url: String, @Body params: HashMap<String, Any>): ApiResponse2

    @POST
    suspend fun editReferralCode(@Url url: String, @Body params: HashMap<String, Any>): ReferralError

    @POST
    suspend fun getAboutContent(@Url url: String, @Body params: HashMap<String, Any>): OffersResponse

    @POST
    suspend fun getFaceMaskSetting(@Url url: String, @Body params: HashMap<String, Any>): CurrencySettings.FaceMaskAuth

    @POST
    suspend fun getDriverDepositMobile(@Url url: String, @Body params: HashMap<String, Any>): TransactionHistoryResponse2

    @POST
    suspend fun getReportSettlement(@Url url: String, @Body params: HashMap<String, Any>): JsonElement

    @POST
    suspend fun sendSms(@Url url: String, @Body params: HashMap<String, Any>): JsonElement

    @POST
    suspend fun addEmergencyContact(@Url url: String, @Body params: HashMap<String, Any>): JsonElement

    @POST
    suspend fun updateEmergencyContact(@Url url: String, @Body params: HashMap<String, Any>): JsonElement

    @POST
    suspend fun removeEmergencyContact(@Url url: String, @Body params: HashMap<String, Any>): JsonElement

    @POST
    suspend fun getTicketsByDriver(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun getTicketsByDriverAndStatus(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun topUpByWallet(@Url url: String, @Body params: HashMap<String, Any?>): TopUpResponse

    @POST
    suspend fun getCustomerByPhone(@Url url: String, @Body params: HashMap<String, Any>): JsonElement

    @POST
    suspend fun getSettlementHistory(@Url url: String, @Body params: HashMap<String, Any?>): JsonElement

    @POST
    suspend fun updateLanguage(@Url url: String, @Body params: HashMap<String, Any>): JsonElement

    @POST
    suspend fun requestWithdrawal(@Url url: String, @Body params: HashMap<String, Any>): WithdrawResult

    @POST
    suspend fun getBookInfo(@Url url: String, @Body params: HashMap<String, Any?>): BookResponse

    @POST
    suspend fun getHeatMapAdvance(@Url url: String, @Body params: HashMap<String, Any>): DriversResponse

    @GET
    suspend fun getTripsOfRoute(@Url url: String, @Query("routeId") id: String, @Query("routeType") type: Int, @Query("page") page: Int, @Query("limit") limit: Int): List<Trip>

    @GET
    suspend fun getDefaultValueTopup(@Url url: String, @Query("fleetId") fleetId: String): JsonElement

    @GET
    suspend fun getLogLevel(@Url url: String, @Query("fleetId") fleetId: String): JsonElement

    @GET
    suspend fun getInboxContent(@Url url: String): JsonElement

    @GET
    suspend fun getIntercityNotifications(@Url url: String, @Query("type") type: String): JsonElement

    @GET
    suspend fun fetchRouteNotifications(@Url url: String): TaskListResponse

    @GET
    suspend fun getZoneByGeo(@Url url: String, @Query("geo") geo: String): JsonElement

    @GET
    suspend fun getRouteDetail(@Url url: String, @Query("routeType") type: Int, @Query("timeType") timeType: String): RouteDetail

    @GET
    suspend fun getIntercityTrip(@Url url: String): Trip

    @GET
    suspend fun getFinishedTrips(@Url url: String): Trip

    @GET
    suspend fun getRoutes(@Url url: String, @Query("page") page: Int, @Query("from") from: String?): List<RouteModel>

    @GET
    suspend fun searchRoutes(@Url url: String, @Query("q") q: String, @Query("from") from: String, @Query("routeType") routeType: String): List<RouteModel>

    @GET
    suspend fun getBannerAds(@Url url: String): JsonElement

    @GET
    suspend fun getReferralSocialContent(@Url url: String, @Query("fleetId") fleetId: String, @Query("promo") promo: String, @Query("code") code: String): ReferralShareData

    @GET
    suspend fun getChatLog(@Url url: String, @Query("bookId") bookId: String): JsonElement

    @GET
    suspend fun getEmergencyContacts(@Url url: String): JsonElement

    /** POST {API}/api/v3/tracking/distance_time: only the status matters. */
    @POST
    suspend fun sendDistanceTime(@Url url: String, @Body location: JsonElement): Response<Void>

    @Multipart
    @POST
    suspend fun uploadDeliveryImage(@Url url: String, @Part image: MultipartBody.Part, @Part("tx") tx: RequestBody): List<String>

    @Multipart
    @POST
    suspend fun uploadChatImage(@Url url: String, @Part("tx") tx: RequestBody, @Part image: MultipartBody.Part): List<String>

    @Multipart
    @POST
    suspend fun checkFaceMask(@Url url: String, @Part image: MultipartBody.Part): JsonElement
}
