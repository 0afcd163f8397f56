/*
 * Shared marker-click handler that opens a marker's info window only when the marker's title is
 * non-empty, and reports every click as handled.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

public final class MarkerInfoWindowListener implements TencentMap.OnMarkerClickListener {
    public static final MarkerInfoWindowListener instance = new MarkerInfoWindowListener();

    @Override
    public final boolean onMarkerClick(Marker marker) {
        if (!TextUtils.isEmpty(marker.getTitle()))
            marker.showInfoWindow();
        return true;
    }
}
