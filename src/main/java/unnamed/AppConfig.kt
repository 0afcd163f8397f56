package unnamed

import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Settings of the map API client a view model builds in getApiConfig: city is true when the China
 * map services are used, then the session's auth token, language and user email, the client
 * identifier and the device id. clear() drops the session values when the view model is cleared.
 */
class AppConfig(
    val city: Boolean,
    authToken: String?,
    language: String?,
    userEmail: String?,
    val identify: String,
    deviceId: String
) {
    var authToken: String? = authToken
        private set
    var language: String? = language
        private set
    var userEmail: String? = userEmail
        private set
    var deviceId: String = deviceId
        private set

    fun clear() {
        authToken = null
        language = null
        userEmail = null
        deviceId = ""
    }

    /**
     * Asks the directions web service for the route from start through the points of end (the
     * last one is the destination, the others waypoints), each a "lat,lng" string; token is the
     * map key the provider-token answer stored. A status other than OK gives a MapError, with code
     * 1 when the key is refused so the caller fetches a new token.
     */
    suspend fun getDirections(start: String, vararg end: String, alternatives: Boolean, token: String?): MapResult =
        withContext(Dispatchers.IO) {
            val url = HttpUrl.Builder().scheme("https").host("maps.googleapis.com")
                .addPathSegments("maps/api/directions/json")
                .addQueryParameter("origin", start)
                .addQueryParameter("destination", end.last())
            if (end.size > 1) url.addQueryParameter("waypoints", end.dropLast(1).joinToString("|"))
            url.addQueryParameter("alternatives", alternatives.toString())
            language?.let { url.addQueryParameter("language", it) }
            token?.let { url.addQueryParameter("key", it) }
            directionsClient.newCall(Request.Builder().url(url.build()).build()).execute().use { reply ->
                val json = JsonParser.parseString(reply.body?.string().orEmpty()).asJsonObject
                val status = json.get("status")?.asString
                val message = json.get("error_message")?.asString ?: status ?: reply.message
                when (status) {
                    "OK" -> DirectionsResponse.DirectionsDeserializer().deserialize(json, DirectionsResponse::class.java, null)
                    "REQUEST_DENIED" -> MapError(1, message)
                    else -> MapError(2, message)
                }
            }
        }

    private companion object {
        val directionsClient by lazy { OkHttpClient() }
    }
}
