// Stand-in for the unserved Tencent Map SDK (com.tencent.tencentmap): only the members the app calls; the map shows nothing.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

/**
 * Nothing is drawn, so every screen point stands on the camera target.
 */
public class Projection {
    private final TencentMap map;

    Projection(TencentMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return map.getCameraPosition().target;
    }

    public VisibleRegion getVisibleRegion() {
        LatLng target = map.getCameraPosition().target;
        return new VisibleRegion(new LatLngBounds(target, target));
    }
}
