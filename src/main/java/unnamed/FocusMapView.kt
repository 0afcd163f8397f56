package unnamed

import android.content.Context
import android.graphics.Point
import com.tencent.tencentmap.mapsdk.maps.MapView

/**
 * Tencent map view that remembers the screen point standing for the map center, so zooming can
 * keep that point fixed.
 */
class FocusMapView(context: Context) : MapView(context) {
    private var focus: Point? = null

    fun getFocus(): Point? = focus

    fun setFocus(point: Point?) {
        focus = point
    }
}
