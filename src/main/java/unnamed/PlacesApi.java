package unnamed;

import java.util.LinkedHashMap;
import kotlin.coroutines.Continuation;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Each call takes the service path and an ordered map of query arguments. The result comes back
 * through the continuation.
 */
public interface PlacesApi {
    @GET
    Object getPlaceDetails(@Url String str, @QueryMap LinkedHashMap<String, Object> linkedHashMap, Continuation<? super SearchResponse> continuation);

    @GET
    Object getPlacePhotos(@Url String str, @QueryMap LinkedHashMap<String, Object> linkedHashMap, Continuation<? super DirectionsResponse> continuation);

    @GET
    Object getPlaceInfo(@Url String str, @QueryMap LinkedHashMap<String, Object> linkedHashMap, Continuation<? super SearchResponse> continuation);

    @GET
    Object getAutocomplete(@Url String str, @QueryMap LinkedHashMap<String, Object> linkedHashMap, Continuation<? super AutocompleteResponse> continuation);
}
