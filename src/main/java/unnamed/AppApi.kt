package unnamed

import retrofit2.http.Body
import retrofit2.http.POST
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
}
