// Stand-in for the unserved Tencent Map SDK (com.tencent.tencentmap): only the members the app calls; the map shows nothing.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

/**
 * Nothing is drawn, so every screen point stands on the camera target; the visible region spans the view.
 */
public class Projection {
    private final TencentMap map;

    Projection(TencentMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return map.getCameraPosition().target;
    }

    /** The box the map view's size covers around the camera target (Web Mercator: 256 * 2^zoom dp round the world). */
    public VisibleRegion getVisibleRegion() {
        CameraPosition camera = map.getCameraPosition();
        double degreesPerDp = 360.0 / (256 * Math.pow(2, camera.zoom));
        float density = map.view.getResources().getDisplayMetrics().density;
        double halfLng = map.view.getWidth() / density / 2 * degreesPerDp;
        double halfLat = map.view.getHeight() / density / 2 * degreesPerDp * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng target = camera.target;
        return new VisibleRegion(new LatLngBounds(new LatLng(target.latitude - halfLat, target.longitude - halfLng),
                new LatLng(target.latitude + halfLat, target.longitude + halfLng)));
    }
}
