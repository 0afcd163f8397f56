package unnamed

import android.graphics.Bitmap

/**
 * A map marker that works with either map SDK: the builder's values are read by the MapView that
 * draws it (GoogleMapFragment or MapFragment), and the native marker it returns is stored with
 * setMarker so later moves, icon changes and removal reach the drawn marker.
 */
class MapMarker<T> private constructor(builder: Builder<T>) {
    var latitude: Double = builder.latitude
        private set
    var longitude: Double = builder.longitude
        private set
    val alpha: Float? = builder.alpha
    var iconResource: Int = builder.iconResource
        private set
    val iconBitmap: Bitmap? = builder.iconBitmap
    val anchorU: Float = builder.anchorU
    val anchorV: Float = builder.anchorV
    val zIndex: Float? = builder.zIndex
    private var marker: T? = null

    fun getMarker(): T? = marker

    @Suppress("UNCHECKED_CAST")
    fun setMarker(marker: Any?) {
        this.marker = marker as T?
    }

    /** Latitude at index 0, longitude at index 1. */
    fun getPosition(): DoubleArray = doubleArrayOf(latitude, longitude)

    fun setPosition(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
        when (val m = marker) {
            is com.google.android.gms.maps.model.Marker ->
                m.position = com.google.android.gms.maps.model.LatLng(latitude, longitude)
            is com.tencent.tencentmap.mapsdk.maps.model.Marker ->
                m.setPosition(com.tencent.tencentmap.mapsdk.maps.model.LatLng(latitude, longitude))
        }
    }

    fun setIcon(iconResource: Int) {
        this.iconResource = iconResource
        when (val m = marker) {
            is com.google.android.gms.maps.model.Marker ->
                m.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(iconResource))
            is com.tencent.tencentmap.mapsdk.maps.model.Marker ->
                m.setIcon(com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromResource(iconResource))
        }
    }

    fun remove() {
        when (val m = marker) {
            is com.google.android.gms.maps.model.Marker -> m.remove()
            is com.tencent.tencentmap.mapsdk.maps.model.Marker -> m.remove()
        }
        marker = null
    }

    class Builder<T> {
        var latitude = 0.0
            private set
        var longitude = 0.0
            private set
        var alpha: Float? = 1f
        var iconResource = 0
        var iconBitmap: Bitmap? = null
        @JvmField var anchorU = 0f
        @JvmField var anchorV = 0f
        var zIndex: Float? = null

        fun setIcon(iconResource: Int) = apply { this.iconResource = iconResource }
        fun setIcon(bitmap: Bitmap?) = apply { this.iconBitmap = bitmap }
        fun setAnchorU(anchorU: Float) = apply { this.anchorU = anchorU }
        fun setAnchorV(anchorV: Float) = apply { this.anchorV = anchorV }
        fun setLatitude(latitude: Double) = apply { this.latitude = latitude }
        fun setLongitude(longitude: Double) = apply { this.longitude = longitude }
        fun build(): MapMarker<T> = MapMarker(this)
    }
}
