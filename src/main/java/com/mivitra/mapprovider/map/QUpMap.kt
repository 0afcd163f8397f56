/*
 * Hosts a swappable map fragment inside this frame layout and forwards drawing, camera and gesture
 * calls to whichever map implementation is attached. initMap picks the implementation: it first
 * checks whether the given center lies in China and stores that flag in LocationHelper, then hands
 * the chosen fragment to setupMap. setupMap places the fragment into this view's own id with a
 * fragment transaction. suspendAttach and resumeAttach let the host hold that transaction back
 * while paused and retry it later. Every delegating method does nothing or returns null until
 * setupMap has stored a map view.
 */
package com.mivitra.mapprovider.map

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.mivitra.applecabs.driver.R
import unnamed.ChinaPolygonUtils
import unnamed.GoogleMapFragment
import unnamed.LocationHelper
import unnamed.MapFragment
import unnamed.MapMarker
import unnamed.MapView

class QUpMap(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    /**
     * Stays null until setupMap runs, so every delegating call made earlier is silently dropped
     * and returns null.
     */
    private var mapView: MapView? = null
    private var listener: MapListener? = null
    private var fragmentManager: FragmentManager? = null

    /**
     * Null until initMap runs; initMap sets it to false, then overwrites it with the China polygon
     * result only when a center is given.
     */
    private var inChina: Boolean? = null

    /**
     * True while the map fragment still has to be attached
     */
    private var pendingAttach: Boolean = false
    /**
     * ON_PAUSED makes setupMap skip the fragment transaction and leave pendingAttach set, so
     * resumeAttach can perform it later.
     */
    private var attachState: Int = ON_RESUMED

    companion object Const {
        const val ON_PAUSED = 1
        const val ON_RESUMED = 2
    }

    init {
        inflateLayout()
    }

    fun addMarker(marker: MapMarker<*>): Any? {
        return mapView?.addMarker(marker)
    }

    fun addPolyline(rectOptions: PolylineOptions): Any? {
        return mapView?.addPolyline(rectOptions)
    }

    fun addHeatmap(listLocation: List<LatLng>, radius: Int): Any? {
        return mapView?.addHeatOverlay(listLocation, radius)
    }

    /**
     * Runs from init and inflates the layout directly into this frame, because the root is passed
     * as the parent.
     */
    fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.qup_map_view, this)
    }

    abstract class ListenerBase

    /* Listener hierarchy:
     *   MapListener
     */
    open class MapListener: ListenerBase() {

        open fun onMapReady() { }

        open fun onMapClick() { }

        open fun onGestureChanged(state: Boolean) { }

        open fun onCameraMove() { }

        open fun onCameraStop() { }

        open fun onMapError() { }
    }

    /**
     * The fragment replaces whatever is in the container with this view's own id, so the view must
     * have an id. The listener reaches the map only if it was set before this call, which initMap
     * does. pendingAttach is cleared only after commit returns. While paused, or when the
     * transaction throws (for example once the host state is saved), it stays true and
     * resumeAttach retries.
     */
    fun setupMap(fragmentManager: FragmentManager?, mapView: MapView?) {
        if (mapView == null || fragmentManager == null) {
            throw IllegalArgumentException("Either mapInterface or fragmentManager is null")
        }
        this.mapView = mapView
        this.fragmentManager = fragmentManager

        listener?.also {
            mapView?.setListener(it)
        }

        pendingAttach = true
        if (attachState != ON_PAUSED) {
            try {
                fragmentManager.beginTransaction().apply {
                    replace(id, mapView as Fragment); commit()
                }
                pendingAttach = false
            } catch (ignore: Throwable) { }
        }
    }

    /**
     * Examples: init true with a center inside China attaches MapFragment. A null center leaves
     * inChina false and attaches GoogleMapFragment. init false always attaches GoogleMapFragment,
     * but LocationHelper still receives the computed flag.
     */
    fun initMap(fragmentManager: FragmentManager, init: Boolean, center: LatLng?, listener: MapListener) {

        // Init in China
        inChina = false
        this.listener = listener
        center?.also {
            inChina = ChinaPolygonUtils.isInChina(context, it)
            LocationHelper.getInstance(context).inChina = inChina!!
        }

        if (init && inChina!!) {
            setupMap(fragmentManager, MapFragment())
        } else {
            setupMap(fragmentManager, GoogleMapFragment())
        }
    }

    fun fitBounds(latLngBounds: LatLngBounds) {
        mapView?.fitBounds(latLngBounds)
    }

    fun getVisibleRegion(): Any? { return mapView?.getVisibleRegion() }
    fun getZoomLevel(): Float? { return mapView?.getZoom() }

    fun moveCamera(latLng: LatLng, isAnimate: Boolean) {
        mapView?.moveCamera(latLng, isAnimate)
    }

    fun suspendAttach() {
        attachState = ON_PAUSED
    }

    /**
     * Retries setupMap with the stored fragment manager and map view only when an earlier attach
     * was deferred or failed; any exception is printed instead of propagated.
     */
    fun resumeAttach() {
        attachState = ON_RESUMED
        if (pendingAttach) {
            try { setupMap(fragmentManager, mapView) } catch (e: Exception) { e.printStackTrace() }
        }
    }
    fun setMapPadding(i: Int, i1: Int, i2: Int, i3: Int) {
        mapView?.setPadding(i, i1, i2, i3)
    }
    fun enableMarkerInfoWindows() {
        mapView?.enableMarkerInfoWindows()
    }
    fun getCameraCenter(): LatLng? {
        return mapView?.getCameraCenter()
    }

    fun setFocus(focus: Point) {
        mapView?.setFocusPoint(focus)
    }

    fun setGestureEnable(b: Boolean) {
        mapView?.setGesturesEnabled(b)
    }

    fun setMyLocationEnabled(b: Boolean) {
        mapView?.setMyLocationEnabled(b)
    }

    /**
     * Nothing is registered if called before setupMap, so callers must set this after initMap.
     */
    fun setOnCameraIdleListener(listener: () -> Unit) {
        mapView?.addCameraChangeListener(listener)
    }

    fun setOnMarkerClick(listener: (Any?) -> Unit) {
        mapView?.addMarkerClickListener(listener)
    }

    fun setRotateGesturesEnabled(b: Boolean) {
        mapView?.setRotateGesturesEnabled(b)
    }
}
