package unnamed

import android.graphics.Point
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.mivitra.mapprovider.map.QUpMap

/**
 * The map operations QUpMap forwards to whichever map fragment it hosts (GoogleMapFragment or
 * MapFragment).
 */
@JvmSuppressWildcards
interface MapView {
    fun addMarker(marker: MapMarker<*>): Any?
    fun addPolyline(polylineOptions: PolylineOptions): Any?
    fun addHeatOverlay(heatPointList: List<LatLng>, radiusHeat: Int): Any?
    fun setListener(listener: QUpMap.MapListener)
    fun fitBounds(latLngBounds: LatLngBounds)
    fun getVisibleRegion(): Any?
    fun getZoom(): Float?
    fun moveCamera(latLng: LatLng, isAnimation: Boolean)
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)
    fun enableMarkerInfoWindows()
    fun getCameraCenter(): LatLng?
    fun setFocusPoint(point: Point)
    fun setGesturesEnabled(flag: Boolean)
    fun setMyLocationEnabled(flag: Boolean)
    fun addCameraChangeListener(listener: () -> Unit)
    fun addMarkerClickListener(listener: (Any?) -> Unit)
    fun setRotateGesturesEnabled(enabled: Boolean)
    fun pauseScrolling()
    fun resumeScrolling()
}
