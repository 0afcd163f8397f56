/*
 * Adapts a Kotlin one-argument function to the Google Maps marker click listener, passing it the
 * clicked Marker.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MarkerClickCallback implements GoogleMap.OnMarkerClickListener {
    public final Function1<Object, Unit> listener;

    @Override
    public final boolean onMarkerClick(Marker marker) {
        Function1<Object, Unit> callback = this.listener;
        Intrinsics.checkNotNullExpressionValue(marker, "marker");
        callback.invoke(marker);
        // Returning true consumes the click, so the map does not center on the marker or open its
        // info window.
        return true;
    }

    public MarkerClickCallback(Function1<Object, Unit> listener) {
        this.listener = listener;
    }
}
