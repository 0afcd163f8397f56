/*
 * Wraps a Google Maps SupportMapFragment in a MapContainerView and serves map operations (markers,
 * polylines, heat overlays, camera and gesture control) through MapView. onCreateView wraps the
 * map's view, registers this fragment with the container and requests the GoogleMap
 * asynchronously; most other methods run checkNotNull on googleMap and throw if called before the
 * map is ready. restartPolling starts locationTimer, whose ticks call scheduleFocusUpdate. That
 * method compares the current center with lastCenter and, when it moved and gesturesLocked is
 * false, arms focusTimer to report onCameraStop 600 ms later and stop polling. Gestures, touches
 * and focus-point changes all feed this shared state.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.mivitra.mapprovider.map.QUpMap;

import java.util.List;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.functions.Function0;

public final class GoogleMapFragment extends SupportMapFragment implements MapView, MapCallbacks, MapContainerView.ContainerListener {
    /**
     * Container created in onCreateView and returned as the fragment's view; it receives the focus
     * point in setFocusPoint.
     */
    public MapContainerView mapView;
    /**
     * Null until the getMapAsync callback runs; methods that call checkNotNull on it throw before
     * then, while a few others silently do nothing.
     */
    public GoogleMap googleMap;
    public QUpMap.MapListener listener;
    /**
     * True during a gesture (set by onGestureStart) or while pauseScrolling has taken effect;
     * while true, scheduleFocusUpdate records the center but does not arm focusTimer.
     */
    public boolean gesturesLocked;
    public Disposable locationTimer;
    public Disposable focusTimer;
    /**
     * Geographic center seen at the last check; seeded by setFocusPoint and updated by each
     * successful scheduleFocusUpdate.
     */
    public LatLng lastCenter;
    /**
     * Screen point whose map position counts as the center; when null, the camera target is used
     * instead.
     */
    public Point focusPoint;
    /**
     * Parallel to heatmapStartPoints: four colors for the heat overlay's Gradient, which needs
     * both arrays to be the same length.
     */
    public int[] heatmapColors;
    public float[] heatmapStartPoints;

    /**
     * Static helpers through which the anonymous callbacks below reach this fragment's fields and
     * methods.
     */
    public static final Disposable getFocusTimer(GoogleMapFragment fragment) {
        return fragment.focusTimer;
    }

    public static final QUpMap.MapListener getMapListener(GoogleMapFragment fragment) {
        return fragment.listener;
    }

    public static final void callMoveToCurrentLocation(GoogleMapFragment fragment) {
        fragment.moveToCurrentLocation();
    }

    public static final void assignGoogleMap(GoogleMapFragment fragment, GoogleMap map) {
        fragment.googleMap = map;
    }

    public static final void callConfigureUiSettings(GoogleMapFragment fragment) {
        fragment.configureUiSettings();
    }

    public static final void callCancelLocationTimer(GoogleMapFragment fragment) {
        fragment.cancelLocationTimer();
    }

    public static final void callScheduleFocusUpdate(GoogleMapFragment fragment) {
        fragment.scheduleFocusUpdate();
    }

    public GoogleMapFragment() {
        super();
        this.heatmapColors = new int[]{
                Color.parseColor("#00FF00"),
                Color.parseColor("#F6FD00"),
                Color.parseColor("#FFA21C"),
                Color.parseColor("#FF2A39")
        };
        this.heatmapStartPoints = new float[]{
                0.1F, 0.3F, 0.6F, 1.0F
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The superclass view may be null; it is only nested inside the container when present.
        ViewGroup mapView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
        MapContainerView mapContainer = new MapContainerView(activity);
        this.mapView = mapContainer;
        if (mapView != null) {
            Intrinsics.checkNotNull(mapContainer);
            mapContainer.addView(mapView);
        }

        mapContainer = this.mapView;
        Intrinsics.checkNotNull(mapContainer);
        mapContainer.setContainerListener(this);
        mapContainer = this.mapView;
        Intrinsics.checkNotNull(mapContainer);
        mapContainer.setMapCallbacks(this);
        // Inside the callback, the map is stored first because configureUiSettings and
        // moveToCurrentLocation dereference googleMap. configureUiSettings ends by enabling
        // my-location, and the following call turns it off again, so it is disabled when the map
        // becomes ready.
        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public final void onMapReady(GoogleMap it) {
                GoogleMapFragment.assignGoogleMap(GoogleMapFragment.this, it);
                GoogleMapFragment.callConfigureUiSettings(GoogleMapFragment.this);
                GoogleMapFragment.callMoveToCurrentLocation(GoogleMapFragment.this);
                GoogleMapFragment.this.setMyLocationEnabled(false);
                // The listener hears onMapReady only once the map has finished loading, and only
                // if it was set by then.
                it.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public final void onMapLoaded() {
                        QUpMap.MapListener mapListener = GoogleMapFragment.getMapListener(GoogleMapFragment.this);
                        if (mapListener != null) {
                            mapListener.onMapReady();
                        }

                    }
                });
            }
        });
        // Returns the container rather than the superclass view, so touches reach the container
        // first.
        return this.mapView;
    }

    @Override
    public void onDestroyView() {
        // Stops center polling before the view goes away, so no later tick reads the projection of
        // a destroyed map.
        Disposable timer = this.locationTimer;
        if (timer != null) {
            timer.dispose();
        }

        super.onDestroyView();
    }

    @Override
    public boolean onGestureStart() {
        // Locks focus updates for the whole gesture, so scheduleFocusUpdate cannot report
        // onCameraStop while the finger is still moving.
        this.gesturesLocked = true;
        QUpMap.MapListener mapListener = this.listener;
        if (mapListener != null) {
            mapListener.onCameraMove();
        }

        return false;
    }

    @Override
    public void onGestureEnd() {
        // Unlocks and stops polling; onCameraStop is then only reported once restartPolling starts
        // polling again.
        this.gesturesLocked = false;
        this.cancelLocationTimer();
        QUpMap.MapListener mapListener = this.listener;
        if (mapListener != null) {
            mapListener.onGestureChanged(false);
        }

    }

    @Override
    public void restartPolling() {
        // Reports that a gesture is active, then restarts polling; startLocationTimer cancels any
        // earlier polling first.
        QUpMap.MapListener mapListener = this.listener;
        if (mapListener != null) {
            mapListener.onGestureChanged(true);
        }

        this.startLocationTimer();
    }

    @Override
    public void onMapEventIgnored() {
    }

    @Override
    public void enableMarkerInfoWindows() {
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        // GoogleMap keeps a single marker click listener, so this replaces one set by
        // addMarkerClickListener and the reverse.
        map.setOnMarkerClickListener(ShowInfoWindowClickListener.INSTANCE);
    }

    @Override
    public Object addMarker(MapMarker<?> marker) {
        Intrinsics.checkNotNullParameter(marker, "marker");
        MarkerOptions options = new MarkerOptions();
        // The marker must carry an alpha; a null value makes checkNotNull throw.
        Float alpha = marker.getAlpha();
        Intrinsics.checkNotNull(alpha);
        options = options.alpha(alpha.floatValue()).position(new LatLng(marker.getLatitude(), marker.getLongitude()));
        // A positive resource id wins over a bitmap; with neither, the default marker icon is
        // used.
        if (marker.getIconResource() > 0) {
            options.icon(BitmapDescriptorFactory.fromResource(marker.getIconResource()));
        } else if (marker.getIconBitmap() != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(marker.getIconBitmap()));
        }

        // Both anchor coordinates must be positive, so an anchor such as (0, 0.5) is ignored and
        // the default anchor is kept; the info window uses the same anchor.
        if (marker.getAnchorU() > 0.0F && marker.getAnchorV() > 0.0F) {
            options.anchor(marker.getAnchorU(), marker.getAnchorV()).infoWindowAnchor(marker.getAnchorU(), marker.getAnchorV());
        }

        if (marker.getZIndex() != null) {
            options.zIndex(marker.getZIndex().intValue());
        }

        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        Marker addedMarker = map.addMarker(options);
        Intrinsics.checkNotNullExpressionValue(addedMarker, "mGoogleMap!!.addMarker(options)");
        // The Marker is returned as Object so callers can keep it and act on it later.
        return addedMarker;
    }

    @Override
    public void addMarkerClickListener(Function1<Object, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        map.setOnMarkerClickListener(new MarkerClickCallback(listener));
    }

    @Override
    public void fitBounds(LatLngBounds latLngBounds) {
        Intrinsics.checkNotNullParameter(latLngBounds, "latLngBounds");

        // First tries 70 px padding; if that throws, it retries once with no padding. A second
        // failure is only printed, so the camera may stay where it was. With no map, nothing
        // happens.
        try {
            GoogleMap map = this.googleMap;
            if (map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 70));
            }
        } catch (Throwable error) {
            // Retry without padding when the padded bounds cannot be applied
            GoogleMap map = this.googleMap;
            if (map != null) {
                try {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                } catch (Throwable retryError) {
                    retryError.printStackTrace();
                }
            }
        }

    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        map.setPadding(left, top, right, bottom);
    }

    @Override
    public void moveCamera(LatLng latLng, boolean animate) {
        Intrinsics.checkNotNullParameter(latLng, "latLng");
        // Always zooms to level 13 whatever the current zoom; with no map yet the call is silently
        // dropped.
        CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(latLng, 13.0F);
        GoogleMap map = this.googleMap;
        if (map == null) {
            return;
        }
        if (animate) {
            map.animateCamera(cam);
        } else {
            map.moveCamera(cam);
        }
    }

    @Override
    public LatLng getCameraCenter() {
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        LatLng target = map.getCameraPosition().target;
        Intrinsics.checkNotNullExpressionValue(target, "mGoogleMap!!.cameraPosition.target");
        return target;
    }

    @Override
    public void onMapTouch(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "motionEvent");
        // Cancels a pending focus timer so a touch suppresses the onCameraStop that was about to
        // fire.
        if (this.focusTimer != null) {
            Disposable timer = this.focusTimer;
            Intrinsics.checkNotNull(timer);
            if (!timer.isDisposed()) {
                timer = this.focusTimer;
                Intrinsics.checkNotNull(timer);
                timer.dispose();
            }
        }

        QUpMap.MapListener mapListener = this.listener;
        if (mapListener != null) {
            mapListener.onMapClick();
        }

    }

    @Override
    public void addCameraChangeListener(Function0<Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        // GoogleMap keeps one idle listener, so each call replaces the previous one.
        map.setOnCameraIdleListener(new CameraIdleCallback(listener));
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        UiSettings uiSettings = map.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mGoogleMap!!.uiSettings");
        uiSettings.setRotateGesturesEnabled(enabled);
    }

    @Override
    public Float getZoom() {
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        return map.getCameraPosition().zoom;
    }

    @Override
    public void setListener(QUpMap.MapListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    @Override
    public void setMyLocationEnabled(boolean myLocationEnabled) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // Returns early only when both fine and coarse location need permission, so holding
            // either one is enough; with no activity attached, nothing happens.
            if (DeviceUtils.needsPermission(activity, "android.permission.ACCESS_FINE_LOCATION") && DeviceUtils.needsPermission(activity, "android.permission.ACCESS_COARSE_LOCATION")) {
                return;
            }
            GoogleMap map = this.googleMap;
            Intrinsics.checkNotNull(map);
            map.setMyLocationEnabled(myLocationEnabled);
        }

    }

    @Override
    public void setGesturesEnabled(boolean enabled) {
        // Scroll and zoom are toggled together; rotate and tilt are left as they are.
        if (this.googleMap != null) {
            GoogleMap map = this.googleMap;
            Intrinsics.checkNotNull(map);
            UiSettings uiSettings = map.getUiSettings();
            Intrinsics.checkNotNullExpressionValue(uiSettings, "mGoogleMap!!.uiSettings");
            uiSettings.setScrollGesturesEnabled(enabled);
            map = this.googleMap;
            Intrinsics.checkNotNull(map);
            uiSettings = map.getUiSettings();
            Intrinsics.checkNotNullExpressionValue(uiSettings, "mGoogleMap!!.uiSettings");
            uiSettings.setZoomGesturesEnabled(enabled);
        }

    }

    @Override
    public void setFocusPoint(Point focus) {
        Intrinsics.checkNotNullParameter(focus, "focus");
        this.focusPoint = focus;
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        // Seeds lastCenter with the position under the new focus point, so the next check reports
        // only after the camera has actually moved.
        this.lastCenter = map.getProjection().fromScreenLocation(focus);
        MapContainerView container = this.mapView;
        Intrinsics.checkNotNull(container);
        container.setCenterCoordinates(focus);
    }

    @Override
    public void pauseScrolling() {
        if (this.googleMap != null) {
            GoogleMap map = this.googleMap;
            Intrinsics.checkNotNull(map);
            UiSettings uiSettings = map.getUiSettings();
            Intrinsics.checkNotNullExpressionValue(uiSettings, "mGoogleMap!!.uiSettings");
            // Acts only while zoom gestures are enabled (that is, setGesturesEnabled(false) has
            // not run); it locks focus updates and stops scrolling but keeps zoom.
            if (uiSettings.isZoomGesturesEnabled()) {
                this.gesturesLocked = true;
                map = this.googleMap;
                Intrinsics.checkNotNull(map);
                UiSettings currentSettings = map.getUiSettings();
                Intrinsics.checkNotNullExpressionValue(currentSettings, "mGoogleMap!!.uiSettings");
                currentSettings.setScrollGesturesEnabled(false);
            }
        }

    }

    @Override
    public void resumeScrolling() {
        if (this.googleMap == null) {
            return;
        }
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        UiSettings uiSettings = map.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mGoogleMap!!.uiSettings");
        // Reverses pauseScrolling under the same zoom-enabled condition; the listener still hears
        // onCameraMove when the condition fails, as long as the map exists.
        if (uiSettings.isZoomGesturesEnabled()) {
            this.gesturesLocked = false;
            map = this.googleMap;
            Intrinsics.checkNotNull(map);
            UiSettings currentSettings = map.getUiSettings();
            Intrinsics.checkNotNullExpressionValue(currentSettings, "mGoogleMap!!.uiSettings");
            currentSettings.setScrollGesturesEnabled(true);
        }

        QUpMap.MapListener mapListener = this.listener;
        if (mapListener != null) {
            mapListener.onCameraMove();
        }

    }

    @Override
    public Object getVisibleRegion() {
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        Projection projection = map.getProjection();
        Intrinsics.checkNotNullExpressionValue(projection, "mGoogleMap!!.projection");
        // Returns the GoogleMap VisibleRegion as an untyped Object.
        return projection.getVisibleRegion();
    }

    @Override
    public Object addPolyline(PolylineOptions rectOptions) {
        Intrinsics.checkNotNullParameter(rectOptions, "rectOptions");
        // Overwrites any color and width the caller set on the passed options before adding the
        // line.
        rectOptions.color(Color.parseColor("#4A4A4A"));
        rectOptions.width(5.0F);
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        Polyline polyline = map.addPolyline(rectOptions);
        Intrinsics.checkNotNullExpressionValue(polyline, "mGoogleMap!!.addPolyline(rectOptions)");
        return polyline;
    }

    @Override
    public Object addHeatOverlay(List<LatLng> listLocation, int radiusSize) {
        Intrinsics.checkNotNullParameter(listLocation, "listLocation");
        Gradient gradient = new Gradient(this.heatmapColors, this.heatmapStartPoints);
        // Clamps the radius to 10–50, the range HeatmapTileProvider accepts: 5 becomes 10, 80
        // becomes 50, and 30 stays 30.
        int radius = radiusSize;
        if (radiusSize < 10) {
            radius = 10;
        } else if (radiusSize > 50) {
            radius = 50;
        }

        HeatmapTileProvider heatmapTileProvider = (new HeatmapTileProvider.Builder()).data(listLocation).gradient(gradient).radius(radius).opacity(0.5D).build();
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        return map.addTileOverlay((new TileOverlayOptions()).tileProvider(heatmapTileProvider));
    }

    /**
     * Jumps without animation to the helper's last known location at zoom 13; with no known
     * location the camera stays put. It needs an attached activity.
     */
    public final void moveToCurrentLocation() {
        LocationHelper.Companion helper = LocationHelper.Companion;
        FragmentActivity activity = this.getActivity();
        Intrinsics.checkNotNull(activity);
        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
        LocationHelper locationHelper = helper.getInstance(activity);
        Location location = locationHelper.getLastLocation();
        if (location != null) {
            this.moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), false);
        }
    }

    /**
     * Turns zoom and scroll gestures on and tilt, rotate and the zoom buttons off, then asks for
     * my-location, which still depends on the permission check in setMyLocationEnabled.
     */
    public final void configureUiSettings() {
        GoogleMap map = this.googleMap;
        Intrinsics.checkNotNull(map);
        UiSettings uiSettings = map.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mGoogleMap!!.uiSettings");
        uiSettings.setZoomGesturesEnabled(true);
        map = this.googleMap;
        Intrinsics.checkNotNull(map);
        uiSettings = map.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mGoogleMap!!.uiSettings");
        uiSettings.setScrollGesturesEnabled(true);
        map = this.googleMap;
        Intrinsics.checkNotNull(map);
        uiSettings = map.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mGoogleMap!!.uiSettings");
        uiSettings.setTiltGesturesEnabled(false);
        map = this.googleMap;
        Intrinsics.checkNotNull(map);
        uiSettings = map.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mGoogleMap!!.uiSettings");
        uiSettings.setZoomControlsEnabled(false);
        map = this.googleMap;
        Intrinsics.checkNotNull(map);
        uiSettings = map.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mGoogleMap!!.uiSettings");
        uiSettings.setRotateGesturesEnabled(false);
        this.setMyLocationEnabled(true);
    }

    // Polls the map center every 5 seconds (after 100 ms) while the map is being moved
    public final void startLocationTimer() {
        // Disposes any running interval first, so at most one polling subscription exists.
        this.cancelLocationTimer();
        // Ticks are produced on the io scheduler but handled on the main thread, where the map
        // projection can be read.
        this.locationTimer = Observable.interval(100L, 5000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public final void accept(Long it) {
                // Each tick cancels a pending focus timer before possibly arming a new one. After
                // restartPolling at 0 ms, the first check runs at 100 ms; if the center moved,
                // onCameraStop fires near 700 ms and polling stops, otherwise the next check is at
                // 5100 ms.
                if (GoogleMapFragment.getFocusTimer(GoogleMapFragment.this) != null) {
                    Disposable timer = GoogleMapFragment.getFocusTimer(GoogleMapFragment.this);
                    Intrinsics.checkNotNull(timer);
                    if (!timer.isDisposed()) {
                        timer = GoogleMapFragment.getFocusTimer(GoogleMapFragment.this);
                        Intrinsics.checkNotNull(timer);
                        timer.dispose();
                    }
                }

                GoogleMapFragment.callScheduleFocusUpdate(GoogleMapFragment.this);
            }
        }, ErrorPrinterLocation.INSTANCE);
    }

    /**
     * Safe to call repeatedly; clearing the field lets startLocationTimer and onDestroyView handle
     * an already stopped timer.
     */
    public final void cancelLocationTimer() {
        Disposable timer = this.locationTimer;
        if (timer != null) {
            timer.dispose();
        }

        this.locationTimer = null;
    }

    // Notifies the listener 600 ms after the map center has changed
    public final void scheduleFocusUpdate() {
        // Any exception, such as checkNotNull on a null map, is printed and swallowed, leaving
        // lastCenter unchanged.
        try {
            LatLng latLng;
            if (this.focusPoint != null) {
                GoogleMap map = this.googleMap;
                Intrinsics.checkNotNull(map);
                latLng = map.getProjection().fromScreenLocation(this.focusPoint);
                Intrinsics.checkNotNullExpressionValue(latLng, "mGoogleMap!!.projection.fromScreenLocation(focus)");
            } else {
                GoogleMap map = this.googleMap;
                Intrinsics.checkNotNull(map);
                latLng = map.getCameraPosition().target;
                Intrinsics.checkNotNullExpressionValue(latLng, "mGoogleMap!!.cameraPosition.target");
            }
            if (this.lastCenter != null) {
                LatLng last = this.lastCenter;
                Intrinsics.checkNotNull(last);
                // Uses exact double equality, so even a tiny drift of the center counts as
                // movement.
                if (latLng.latitude == last.latitude && latLng.longitude == last.longitude) {
                    return;
                }
            }

            // When locked, no timer is armed, yet lastCenter is still updated below; a move made
            // while locked is therefore absorbed and not reported by a later unlocked check.
            if (!this.gesturesLocked) {
                // The field is overwritten without disposing the old timer here; the tick in
                // startLocationTimer disposes it before calling this method.
                this.focusTimer = Observable.timer(600L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public final void accept(Long it) {
                        if (GoogleMapFragment.getMapListener(GoogleMapFragment.this) != null) {
                            QUpMap.MapListener mapListener = GoogleMapFragment.getMapListener(GoogleMapFragment.this);
                            Intrinsics.checkNotNull(mapListener);
                            mapListener.onCameraStop();
                        }

                        // After reporting, polling stops until restartPolling runs again.
                        GoogleMapFragment.callCancelLocationTimer(GoogleMapFragment.this);
                    }
                }, ErrorPrinterFocus.INSTANCE);
            }

            this.lastCenter = latLng;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
