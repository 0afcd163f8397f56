package unnamed;

import java.util.LinkedHashMap;
import kotlin.coroutines.Continuation;

/**
 * Each call takes a string argument and an ordered map of extra arguments. The result comes back
 * through the continuation.
 */
public interface PlacesApi {
    @ApiCall
    Object getPlaceDetails(@ApiArg String str, @ApiArgMap LinkedHashMap<String, Object> linkedHashMap, Continuation<? super SearchResponse> continuation);

    @ApiCall
    Object getPlacePhotos(@ApiArg String str, @ApiArgMap LinkedHashMap<String, Object> linkedHashMap, Continuation<? super DirectionsResponse> continuation);

    @ApiCall
    Object getPlaceInfo(@ApiArg String str, @ApiArgMap LinkedHashMap<String, Object> linkedHashMap, Continuation<? super SearchResponse> continuation);

    @ApiCall
    Object getAutocomplete(@ApiArg String str, @ApiArgMap LinkedHashMap<String, Object> linkedHashMap, Continuation<? super AutocompleteResponse> continuation);
}
