package unnamed

import com.google.gson.GsonBuilder
import java.util.LinkedHashMap
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The place calls of AppConfig, made through PlacesApi on the Google Maps web services and parsed by
 * the responses' own deserializers. Unless the caller passes one, the key is the fleet's stored Google
 * key (AppConfig.deviceId, which getApiConfig reads from repository.deviceId), else the map provider
 * token the server gave (AppConfig.userEmail). A status other than OK or ZERO_RESULTS gives a
 * MapError: code 1 when the key is refused (the caller fetches a new token), 2 with the status text
 * otherwise; a failed call gives code 3.
 */
private val placesApi: PlacesApi by lazy {
    val gson = GsonBuilder()
        .registerTypeAdapter(SearchResponse::class.java, SearchResponse.Deserializer())
        .registerTypeAdapter(AutocompleteResponse::class.java, AutocompleteResponse.AutocompleteDeserializer())
        .registerTypeAdapter(DirectionsResponse::class.java, DirectionsResponse.DirectionsDeserializer())
        .create()
    Retrofit.Builder().baseUrl("https://maps.googleapis.com/")
        .addConverterFactory(GsonConverterFactory.create(gson)).build().create(PlacesApi::class.java)
}

private fun AppConfig.mapArgs(key: String?, vararg args: kotlin.Pair<String, Any>): LinkedHashMap<String, Any> =
    linkedMapOf(*args).apply {
        language?.let { put("language", it) }
        (key ?: deviceId.ifEmpty { userEmail })?.let { put("key", it) }
    }

private suspend fun mapCall(call: suspend () -> StatusResponse): MapResult = withContext(Dispatchers.IO) {
    try {
        val response = call()
        when (response.status) {
            "OK", "ZERO_RESULTS" -> response
            "REQUEST_DENIED" -> MapError(1, response.status)
            else -> MapError(2, response.status ?: "")
        }
    } catch (e: Exception) {
        MapError(3, e.message ?: e.toString())
    }
}

/** Details of the place placeId, billed in the autocomplete session sessionToken. */
suspend fun AppConfig.getPlaceDetail(placeId: String, sessionToken: String): MapResult = mapCall {
    suspendCoroutineUninterceptedOrReturn<SearchResponse> {
        placesApi.getPlaceDetails("maps/api/place/details/json", mapArgs(null, "place_id" to placeId, "sessiontoken" to sessionToken), it)
    }
}

/** The same place looked up by the geocoding service, whose address is the full street address. */
suspend fun AppConfig.getPlaceDetailFallback(placeId: String, sessionToken: String): MapResult = mapCall {
    suspendCoroutineUninterceptedOrReturn<SearchResponse> {
        placesApi.getPlaceInfo("maps/api/geocode/json", mapArgs(null, "place_id" to placeId), it)
    }
}

/** The address at latLng ("lat,lng"), the first answer of the geocoding service. */
suspend fun AppConfig.reverseGeocode(latLng: String): MapResult = mapCall {
    suspendCoroutineUninterceptedOrReturn<SearchResponse> {
        placesApi.getPlaceInfo("maps/api/geocode/json", mapArgs(null, "latlng" to latLng), it)
    }
}

/** Place predictions for text, biased to location ("lat,lng"). */
suspend fun AppConfig.getAutocomplete(text: String, sessionToken: String, location: String): MapResult = mapCall {
    suspendCoroutineUninterceptedOrReturn<AutocompleteResponse> {
        placesApi.getAutocomplete("maps/api/place/autocomplete/json",
            mapArgs(null, "input" to text, "sessiontoken" to sessionToken, "locationbias" to "point:$location"), it)
    }
}

/**
 * Route from start through the points of end (the last one is the destination), with the waypoints
 * reordered for the shortest trip when optimize is true; key is the map key to use.
 */
suspend fun AppConfig.getDirections(start: String, vararg end: String, optimize: Boolean, key: String?): MapResult = mapCall {
    val args = mapArgs(key, "origin" to start, "destination" to end.last())
    if (end.size > 1) args["waypoints"] = "optimize:$optimize|" + end.dropLast(1).joinToString("|")
    suspendCoroutineUninterceptedOrReturn<DirectionsResponse> {
        placesApi.getPlacePhotos("maps/api/directions/json", args, it)
    }
}
