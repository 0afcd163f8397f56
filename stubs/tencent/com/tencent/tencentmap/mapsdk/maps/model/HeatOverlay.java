// Stand-in for the unserved Tencent Map SDK (com.tencent.tencentmap): only the members the app calls; the map shows nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

public class HeatOverlay {
    private final HeatOverlayOptions options;
    private boolean removed;

    public HeatOverlay(HeatOverlayOptions options) {
        this.options = options;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
