/*
 * Hosts a Tencent map inside a fragment and exposes it through a map interface whose coordinates,
 * bounds and polylines arrive as Google Maps types, converted to Tencent types on each call.
 * onCreateView builds the FocusMapView inside a MapContainerView, which sends touches and gesture
 * start and end back to this fragment. Camera-stop detection uses two Rx timers that share the
 * fragment's fields: startPolling samples the camera position on an interval, and
 * scheduleCameraChange arms a 600 ms timer that reports onCameraStop unless a later poll or a
 * touch cancels it first. gestureActive and lastTarget decide whether a sample arms that timer.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.Projection;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public final class MapFragment extends Fragment implements MapView, MapCallbacks, MapContainerView.ContainerListener {
    /**
     * Created in onCreateView and set to null in onDestroyView; setGesturesEnabled checks it
     * before changing the map's settings.
     */
    public FocusMapView mapView;
    public MapContainerView mapContainer;
    public QUpMap.MapListener listener;
    /**
     * Obtained from mapView in onCreateView; most methods use it without a null check, so they
     * require the view to exist.
     */
    public TencentMap map;
    /**
     * timerDisposable holds the polling interval and debounceDisposable the pending 600 ms stop
     * timer; each poll tick and each touch dispose a pending stop timer before anything else
     * happens.
     */
    public Disposable timerDisposable, debounceDisposable;

    /**
     * Screen point whose map coordinate is sampled in place of the camera target; while null, the
     * camera target is sampled.
     */
    public Point focusPoint;

    /**
     * Coordinate from the previous sample; an identical new sample returns early without arming
     * the stop timer.
     */
    public LatLng lastTarget;

    /**
     * True during a gesture or while scrolling is paused; while set, samples update lastTarget but
     * do not arm the stop timer.
     */
    public boolean gestureActive;

    /**
     * Reports a gesture change with true, then restarts polling from scratch.
     */
    @Override
    public void restartPolling() {
        if (listener != null)
            listener.onGestureChanged(true);
        startPolling();
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getCameraCenter() {
        // The Tencent camera target is copied into the Google LatLng type that the interface
        // returns.
        LatLng mapCenter = map.getCameraPosition().target;
        return new com.google.android.gms.maps.model.LatLng(mapCenter.latitude, mapCenter.longitude);
    }


    @Override
    public void onMapTouch(final MotionEvent motionEvent) {
        // A touch cancels any pending stop timer, so an onCameraStop already scheduled does not
        // fire after the touch.
        if (debounceDisposable != null && !debounceDisposable.isDisposed())
            debounceDisposable.dispose();
        if (listener != null)
            listener.onMapClick();
    }

    @Override
    public void addCameraChangeListener(final Function0<Unit> listener) {
        // The given callback runs through CameraChangeListener, only when a camera change
        // finishes.
        map.setOnCameraChangeListener(new CameraChangeListener(listener));
    }

    @Override
    public void setListener(final QUpMap.MapListener listener) {
        this.listener = listener;
    }

    public final void moveToMyLocation() {
        // Moves without animation to the last known device location at zoom 15; with no known
        // location, nothing happens.
        Location location = LocationHelper.Companion.getInstance(getActivity()).getLastLocation();
        if (location != null)
            moveCamera(new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()), false);
    }

    public final void configureUiSettings() {
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScaleViewEnabled(false);
        // My-location display stays on here; onCreateView turns it off again right after the move
        // to the last location.
        setMyLocationEnabled(true);
    }

    public final void startPolling() {
        // Disposing the old interval first keeps at most one polling subscription alive.
        cancelTimer();

        //Start timer
        timerDisposable = Observable.interval(100L, 5000L, TimeUnit.MILLISECONDS)
                .
                        subscribeOn(Schedulers.io())
                .
                        observeOn(AndroidSchedulers.mainThread())
                .
                        subscribe(new Consumer<Long>() {
                            @Override
                            public final void accept(final Long x) {
                                if (debounceDisposable != null && !debounceDisposable.isDisposed())
                                    debounceDisposable.dispose();
                                scheduleCameraChange();
                            }
                        }, TimerErrorHandler.INSTANCE);
    }

    public final void cancelTimer() {
        //Cancel timer
        if (timerDisposable != null)
            timerDisposable.dispose();
        timerDisposable = null;
    }

    public final void scheduleCameraChange() {
        try {
            // Samples the map coordinate under focusPoint, or the camera target when no focus
            // point is set.
            LatLng latLng = focusPoint != null ? map.getProjection().fromScreenLocation(focusPoint) : map.getCameraPosition().target;
            // Compares doubles exactly, so any change in either coordinate counts as movement.
            if (lastTarget != null && ((latLng.latitude == lastTarget.latitude) && (latLng.longitude == lastTarget.longitude)))
                return;

            // During a gesture or paused scrolling, no stop timer is armed.
            if (!gestureActive)
                debounceDisposable = Observable.timer(600L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public final void accept(final Long x) {
                                if (listener != null)
                                    listener.onCameraStop();
                                // Polling ends after the stop is reported; the next stop is
                                // detected only after startPolling or restartPolling runs again.
                                cancelTimer();
                            }
                        }, CameraErrorHandler.INSTANCE);

            // Recorded even when no timer was armed, so a later sample at the same position
            // returns early without arming one.
            lastTarget = latLng;
        }catch (Exception e){
            // Any exception drops this sample and leaves lastTarget unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void addMarkerClickListener(final Function1<Object, Unit> listener) {
        map.setOnMarkerClickListener(new MarkerClickListener(listener));
    }

    @Override
    public Object addPolyline(PolylineOptions polylineOptions) {
        final com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions options = new com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions();
        ArrayList<LatLng> pointList = new ArrayList<>();
        for (com.google.android.gms.maps.model.LatLng latLngGoogle : polylineOptions.getPoints()) {
            pointList.add(new LatLng(latLngGoogle.latitude, latLngGoogle.longitude));
        }
        // Only the points come from the Google options; color and width are fixed here and
        // override whatever the caller set.
        options.color(Color.parseColor("#4A4A4A")).width(5).addAll(pointList);
        return map.addPolyline(options);
    }

    @Override
    public void enableMarkerInfoWindows() {
        // Installs the shared info-window listener as the map's marker click handler.
        map.setOnMarkerClickListener(MarkerInfoWindowListener.instance);
    }

    @Override
    public void moveCamera(final com.google.android.gms.maps.model.LatLng latLng, boolean isAnimation) {
        // Always zooms to level 15; isAnimation chooses an animated or an instant move.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude), 15);
        if (isAnimation)
            map.animateCamera(cameraUpdate);
        else
            map.moveCamera(cameraUpdate);
    }

    @Override
    public Object getVisibleRegion() {
        Projection projection = map.getProjection();
        return projection.getVisibleRegion();
    }

    @Override
    public void setGesturesEnabled(boolean flag) {
        // Ignored while mapView is null, before onCreateView or after onDestroyView.
        if (mapView != null) {
            map.getUiSettings().setScrollGesturesEnabled(flag);
            map.getUiSettings().setZoomGesturesEnabled(flag);
        }
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    @Override
    public void fitBounds(LatLngBounds latLngBounds) {
        // Does nothing until onCreateView has created mapContainer.
        if (mapContainer != null) {
            Rect rect = map.getMapPadding();
            int mapRightMargin = 70;
            int mapLeftMargin = 70;
            int mapTopMargin = 70;
            // Adds 70 to the map's current left, top and right padding, and a third of the
            // container height to the bottom padding. For example, a 1800-high container with zero
            // padding gets a bottom inset of 600.
            int bottomSectionHeight = mapContainer.getHeight() / 3;

            com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds bounds = new com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds(new LatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude),
                    new LatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude));
            map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,
                    rect.left + mapLeftMargin,
                    rect.right + mapRightMargin,
                    rect.top + mapTopMargin,
                    rect.bottom + bottomSectionHeight));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mapView = new FocusMapView(getActivity());
        mapContainer = new MapContainerView(getActivity());

        mapContainer.addView(mapView);
        // The container's gesture and touch callbacks are wired to this fragment before any map
        // work.
        mapContainer.setContainerListener(this);
        mapContainer.setMapCallbacks(this);
        map = mapView.getMap();

        if (map != null) {
            configureUiSettings();
            moveToMyLocation();
            // Turns my-location display off again after the one-time move to the last location.
            setMyLocationEnabled(false);
            if (map != null) {
                map.setOnMapLoadedCallback(new TencentMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // onMapReady is sent only once the map has finished loading, not when the
                        // view is created.
                        if (listener != null)
                            listener.onMapReady();
                    }
                });
            }
        }
        return mapContainer;
    }

    @Override
    public void onDestroy() {
        // mapView is already null here if onDestroyView ran, so the map view's onDestroy does not
        // run a second time.
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops both timers before the map view is destroyed, so no pending callback reads the
        // destroyed map.
        if (timerDisposable != null)
            timerDisposable.dispose();
        if (debounceDisposable != null)
            debounceDisposable.dispose();

        if (mapView != null)
            mapView.onDestroy();
        mapView = null;

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requires mapView to be non-null, that is, a call between onCreateView and onDestroyView;
        // onResume has the same requirement.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public boolean onGestureStart() {
        // Marks the gesture so samples stop arming the stop timer, notifies the listener of camera
        // movement and returns true.
        gestureActive = true;
        if (listener != null)
            listener.onCameraMove();

        return true;
    }

    @Override
    public void onGestureEnd() {
        gestureActive = false;
        // Polling ends when the gesture ends, so the resulting stop is detected only after polling
        // is restarted.
        cancelTimer();
        if (listener != null)
            listener.onGestureChanged(false);
    }

    @Override
    public Object addHeatOverlay(List<com.google.android.gms.maps.model.LatLng> heatPointList, int radiusHeat) {
        HeatOverlayOptions heatOverlayOptions = new HeatOverlayOptions();
        List<HeatDataNode> mNodes = new ArrayList<>();
        for (com.google.android.gms.maps.model.LatLng heatPoint : heatPointList) {
            com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(heatPoint.latitude, heatPoint.longitude);
            // Each point becomes a node with the same weight of 1.0; radiusHeat is passed through
            // unchanged.
            HeatDataNode node = new HeatDataNode(latLng, 1.0);
            mNodes.add(node);
        }
        heatOverlayOptions.nodes(mNodes);
        heatOverlayOptions.radius(radiusHeat);
        heatOverlayOptions.colorMapper(new HeatmapColorMapper()).heatTileGenerator(new HeatmapTileGenerator());
        return map.addHeatOverlay(heatOverlayOptions);
    }

    @Override
    public void setMyLocationEnabled(boolean flag) {
        map.setMyLocationEnabled(flag);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        map.setPadding(left, top, right, bottom);
    }

    @Override
    public void pauseScrolling() {
        // Acts only while zoom gestures are on, which is false after setGesturesEnabled(false);
        // setting gestureActive keeps polls from arming the stop timer during the pause.
        if (map.getUiSettings().isZoomGesturesEnabled()) {
            gestureActive = true;
            map.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    @Override
    public Float getZoom() {
        return map.getCameraPosition().zoom;
    }

    @Override
    public void resumeScrolling() {
        if (map.getUiSettings().isZoomGesturesEnabled()) {
            gestureActive = false;
            map.getUiSettings().setScrollGesturesEnabled(true);
        }
        // Reports camera movement even when zoom gestures are off and scrolling was not changed.
        if (listener != null)
            listener.onCameraMove();
    }

    @Override
    public void setFocusPoint(Point point) {
        focusPoint = point;
        mapView.setFocus(focusPoint);
        mapContainer.setCenterCoordinates(focusPoint);
        // Seeding lastTarget with the point's current coordinate means the next sample arms the
        // stop timer only after the camera actually moves.
        lastTarget = map.getProjection().fromScreenLocation(focusPoint);
    }

    @Override
    public void onMapEventIgnored() {
    }

    @Override
    public Object addMarker(MapMarker<?> markerInf) {
        MarkerOptions options = new MarkerOptions(new LatLng(markerInf.getLatitude(), markerInf.getLongitude())).alpha(markerInf.getAlpha());
        // An icon resource id above zero takes precedence over a bitmap; with neither set, no icon
        // is applied.
        if (markerInf.getIconResource() > 0) {
            options.icon(BitmapDescriptorFactory.fromResource(markerInf.getIconResource()));
        } else if (markerInf.getIconBitmap() != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(markerInf.getIconBitmap()));
        }
        // The anchor is applied only when both components are positive, so an anchor with a zero
        // component is dropped.
        if (markerInf.getAnchorU() > 0 && markerInf.getAnchorV() > 0)
            options.anchor(markerInf.getAnchorU(), markerInf.getAnchorV());
        if (markerInf.getZIndex() != null)
            options.zIndex(markerInf.getZIndex().intValue());
        return map.addMarker(options);
    }
}
