/*
 * Adapts a one-argument callback to Tencent marker clicks and passes the clicked Marker to it.
 */
package unnamed;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import kotlin.jvm.functions.Function1;

public final class MarkerClickListener implements TencentMap.OnMarkerClickListener {
    private final Function1 listener;

    public MarkerClickListener(Function1 listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        listener.invoke(marker);
        // Returning true reports every click as handled to the map SDK.
        return true;
    }
}
