/*
 * Shows one marketplace booking to a driver, lets them view it on a map and accept it, then reacts
 * to the server's answer. onViewCreated fills the info panel through bindBookingDetails (which
 * calls bindAmount and bindServices), sets the click handlers and observes three LiveData results
 * from the view model: the accept outcome, flight status and directions. Views come from
 * getCachedView, a lazily built id-to-view map that onDestroyView empties. The map is built only
 * when the navigate button is pressed: requestLocation initialises it, drawRoute places markers
 * and the route, and mapLoaded blocks a second load after that. Accepting compares lastDistance,
 * which formatDistance records, with the view model's distance limit.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.note.NoteActivity;
import com.mivitra.applecabs.driver.R;
import com.mivitra.lib.ui.TextView;
import com.mivitra.mapprovider.map.QUpMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * The type parameter is the view model that getPresenter returns, and getLayoutResId supplies the
 * layout this fragment inflates.
 */
public final class MarketPlaceDetailFragment extends AppFragment<MarketPlaceDetailViewModel> {
    /**
     * Takes no arguments; the booking to show is supplied through the injected book field.
     */
    @Inject public MarketPlaceDetailFragment() {
    }
    /**
     * The booking every binding method reads. onViewCreated binds nothing and sets no listeners
     * when it is null, and the other methods here dereference it on the assumption that it is set.
     */
    @Inject
    public Book book;
    /**
     * Set to true by setMapLoaded only after onMapReady has drawn the route. Once it is true,
     * requestLocation() returns at once, so later presses of the navigate button do not initialise
     * the map again.
     */
    public boolean mapLoaded;
    /**
     * Marker wrappers are kept so drawRoute can remove the previous pin before adding a new one.
     * Each wrapper gets the map's native marker back through setMarker.
     */
    public MapMarker<Object> pickupMarker;
    public MapMarker<Object> destinationMarker;
    public MapMarker<Object> extraDestinationMarker;
    /**
     * Metres from the most recent formatDistance call, or null before the first call.
     * acceptBooking divides this value by 1000 to compare it in kilometres.
     */
    public Double lastDistance;
    /**
     * Created on first use by getCachedView, which maps view ids to found views. It is emptied in
     * onDestroyView.
     */
    public HashMap<Integer, View> viewCache;
    /**
     * Holds the native polyline objects that the map's addPolyline returns. They are typed Object
     * because either map SDK's Polyline can be stored here, and clearPolylines tells them apart
     * with instanceof.
     */
    public ArrayList<Object> polylines = new ArrayList<>();

    /**
     * Shows the booking's active services in a list dialog that has only an OK button. The lint
     * suppression covers inflating with a null parent, because the AlertDialog attaches the view
     * through setView.
     */
    @SuppressLint("InflateParams")
    public final void showServicesDialog(List<BookService> services, final String currencyISO) {       
        // A null or empty list returns before any dialog is built, so the row's click does nothing
        // in that case.
        if (services == null || services.isEmpty()) {
            return;
        }

        // Inactive services are dropped. If every service is inactive, the dialog still opens with
        // an empty list.
        List<BookService> servicesList = new ArrayList<>();
        for (BookService service : services) {
            if (service.getActive()) {
                servicesList.add(service);
            }
        }

        // checkNotNull throws a NullPointerException when the fragment has no attached activity.
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
        AlertDialog.Builder dialogBuilder = UiUtils.getBuilder(activity);
        View view = getLayoutInflater().inflate(R.layout.add_services_dialog, null, false);

        final RecyclerView rvAddService = view.findViewById(R.id.rvAddService);
        Button btnOk = view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        // Cancel is hidden, so OK is the only button that dismisses the dialog.
        UiUtils.gone(btnCancel);

        dialogBuilder.setView(view);

        // If the inflated layout lacks the list id, the adapter setup is skipped and the dialog
        // shows without a list.
        if (rvAddService != null) {
            rvAddService.setLayoutManager(new LinearLayoutManager(rvAddService.getContext()));
            rvAddService.setAdapter(new ServiceAdapter(servicesList, currencyISO, true));
        }
        // The dialog is created before the OK handler so the handler can capture this final
        // reference and dismiss it.
        final AlertDialog dialog = dialogBuilder.create();
        // This is the Function1 bridge used by every handler in this class. The generic invoke
        // casts its argument, forwards it to the typed overload and returns Unit.INSTANCE.
        UiUtils.addOnClick(btnOk, new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * While the map panel is shown, back swaps it for the booking info panel and returns true
     * without consulting the base class. isShown also requires every ancestor to be visible.
     */
    @Override
    public boolean allowsBackNavigation() {
        View viewMaps = getCachedView(R.id.viewMaps);
        if (viewMaps.isShown()) {
            UiUtils.gone(getCachedView(R.id.viewMaps));
            UiUtils.makeVisible(getCachedView(R.id.viewBookInfo));
            return true;
        }
        return super.allowsBackNavigation();
    }

    /**
     * Fetches the current location and sends the accept with it. When the last formatted distance
     * is above the view model's limit, the accept is sent only from a confirm dialog. Example:
     * lastDistance 12500 m gives 12.5 km; a 10 km limit shows the warning, a 15 km limit accepts
     * directly.
     */
    public final void acceptBooking() {
        requestLocation(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((Location) o);
                return Unit.INSTANCE;
            }

            public final void invoke(final Location location) {
                // The callback can arrive after detach or without a fix. Either case drops the
                // accept without any message.
                if (!isAdded() || location == null) {
                    return;
                }

                // A null lastDistance counts as 0 km and a null limit also counts as 0. So with
                // neither set the test is 0 > 0 and the accept goes straight through, while
                // lastDistance 500 m with a null limit gives 0.5 > 0 and the warning.
                double currentDistance = lastDistance != null ? lastDistance / 1000.0 : 0.0;
                Double acceptedDistance = getPresenter().getDistanceKm();
                if (currentDistance > (acceptedDistance != null ? acceptedDistance : 0.0)) {
                    // far
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // acceptBook is called only from the confirm callback. If the activity is
                        // already gone, nothing is sent.
                        UiUtils.showConfirmYesOnly(activity, R.string.warning_accept_job_far, new Function0() {
                            @Override
                            public Object invoke() {
                                getPresenter().acceptBook(book, location);
                                return Unit.INSTANCE;
                            }
                        });
                    }
                } else {
                    getPresenter().acceptBook(book, location);
                }
            }
        });
    }
    
    /**
     * Everything below, including all click handlers and observers, runs only when book is set.
     * Otherwise the inflated layout stays unbound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        if (book != null) {
            // Binding runs first. It may start a directions request whose result is handled by the
            // getDirectionResult observer registered further down.
            bindBookingDetails();

            // The close icon and the booking id label, set up next, both finish the hosting
            // activity.
            UiUtils.addOnClick(getCachedView(R.id.imv_close), new Function1() {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            UiUtils.addOnClick(getCachedView(R.id.tvBookId), new Function1() {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            // The accept button only starts acceptBooking. The server's answer arrives later
            // through getAcceptBookResult.
            UiUtils.addOnClick(getCachedView(R.id.btn_accept), new Function1() {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    acceptBooking();
                }
            });

            UiUtils.addOnClick(getCachedView(R.id.tvFlight), new Function1() {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View view) {
                    Intrinsics.checkNotNullParameter(view, "it");
                    // Check if flight info is available
                    CharSequence ident = book.getIdent();
                    // Flight info is requested only when the ident is non-empty, which is the same
                    // test bindBookingDetails uses to show the detail icon.
                    boolean hasFlightInfo = ident != null && ident.length() != 0;
                    if (hasFlightInfo)
                        getPresenter().callSocketFlightInfo(book.getIdent(), book.getDepartureTime(), book.getFaFlightID());
                }
            });

            // The first press starts the one-time map load and swaps the info panel for the map
            // panel. Later presses only swap panels, because requestLocation() returns once
            // mapLoaded is true.
            UiUtils.addOnClick(getCachedView(R.id.imvNavigate), new Function1() {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    requestLocation();
                    UiUtils.gone(getCachedView(R.id.viewBookInfo));
                    UiUtils.makeVisible(getCachedView(R.id.viewMaps));
                }
            });
            
            // Reverses the navigate swap without unloading the map, so reopening the map does not
            // redraw it.
            UiUtils.addOnClick(getCachedView(R.id.imvBack), new Function1() {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    UiUtils.makeVisible(getCachedView(R.id.viewBookInfo));
                    UiUtils.gone(getCachedView(R.id.viewMaps));
                }
            });

            // The observers are bound to the view lifecycle owner, so they stop with the view and
            // onViewCreated registers them again for a new view.
            getPresenter().getAcceptBookResult().observe(getViewLifecycleOwner(), new Observer<JobResponse>() {
                @Override
                public final void onChanged(JobResponse it) {
                    // A null JobResponse posted to this LiveData makes this check throw.
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    handleAcceptResponse(it);
                }
            });

            // Each posted FlightStatus opens a new dialog. This needs an attached activity, or
            // checkNotNull throws.
            getPresenter().getFlightInfoResult().observe(getViewLifecycleOwner(), new Observer<FlightStatus>() {
                @Override
                public final void onChanged(FlightStatus flightInfo) {
                    final FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
                    Intrinsics.checkNotNullExpressionValue(flightInfo, "it");
                    new FlightStatusDialog(activity, flightInfo, getPresenter().isTripActive(), book).show();
                }
            });

            // Hides the progress indicator and shows the distance to the pickup. formatDistance
            // also stores those metres in lastDistance for acceptBooking.
            getPresenter().getDirectionResult().observe(getViewLifecycleOwner(), new Observer<DirectionsResponse>() {
                @Override
                public final void onChanged(DirectionsResponse it) {
                    UiUtils.gone(getCachedView(R.id.pgDirection));
                    android.widget.TextView tvDistanceToAddress = (android.widget.TextView) getCachedView(R.id.tvDistanceToAddress);
                    Intrinsics.checkNotNullExpressionValue(tvDistanceToAddress, "tvDistanceToAddress");
                    tvDistanceToAddress.setText(formatDistance(it.getDistance()));
                }
            });

            // The listener is not removed, so on every layout pass it moves imvBack vertically
            // relative to imvNavigate's position on screen.
            final ImageView imvNavigate = (ImageView) getCachedView(R.id.imvNavigate);
            imvNavigate.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        // getCachedView returns null once the fragment's view is gone, and this
                        // check skips the alignment in that case.
                        if ((ImageView) getCachedView(R.id.imvNavigate) != null) {
                            int[] location = new int[2];
                            ((ImageView) getCachedView(R.id.imvNavigate)).getLocationOnScreen(location);

                            // Align the back button with the navigate button
                            int navigateY = location[1];
                            ImageView imvBack = (ImageView) getCachedView(R.id.imvBack);
                            Intrinsics.checkNotNullExpressionValue(imvBack, "imvBack");
                            imvBack.setY((float)(navigateY - 65));
                        }
                    }
                });
        }
    }

    /**
     * Draws the pickup marker, the first extra stop, the destination marker and the encoded
     * overview route, then fits the camera when the points are spread out. Geo arrays hold
     * longitude at index 0 and latitude at index 1, which is why index 1 feeds setLatitude.
     */
    public final void drawRoute(Book book) {
        // Each drawn marker's point is added to the builder so the camera can fit all of them
        // together.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        ((QUpMap) getCachedView(R.id.map)).setGestureEnable(true);
        
        if (book.getPickup() != null) {
            BookingLocation pickup = book.getPickup();
            Intrinsics.checkNotNull(pickup);
            // The pickup is drawn only when it has a non-empty address. Its geo array must hold at
            // least two values.
            if (!TextUtils.isEmpty(pickup.getAddress())) {
                double[] pickupLatLng = pickup.getGeo();
                
                // The old pin is removed first so that repeated draws do not stack duplicate
                // pickup markers.
                if (pickupMarker != null) {
                    pickupMarker.remove();
                }
                // Draw pickup marker using QUpMap
                MapMarker.Builder<Object> markerBuilder = new MapMarker.Builder<>();
                markerBuilder.setIcon(getMarkerBitmap(R.drawable.ic_marker_primary, null));
                markerBuilder.setLatitude(pickupLatLng[1]);
                markerBuilder.setLongitude(pickupLatLng[0]);
                pickupMarker = markerBuilder.build();
                
                // Get the native marker from QUpMap
                QUpMap map = (QUpMap) getCachedView(R.id.map);
                Intrinsics.checkNotNull(map);
                // addMarker returns the SDK's native marker, which is stored on the wrapper so its
                // remove() can take the marker off the map later.
                Object marker = map.addMarker(pickupMarker);
                pickupMarker.setMarker(marker);
                // Include pickup in bounds
                builder.include(new LatLng(pickupLatLng[1], pickupLatLng[0]));
            }
        }
        
        BookingLocation destination = book.getDestination();
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())) {
            // Check if we have extra destinations
            ArrayList<BookingLocation> extraDestinations = book.getExtraDestination();
            Bitmap markerIcon;
            // With an extra stop, the stop and the destination both use the numbered red icon,
            // with arguments 1 and 2. A lone destination uses the plain red icon.
            if (extraDestinations != null && !extraDestinations.isEmpty()) {
                markerIcon = getMarkerBitmap(R.drawable.ic_marker_red_number, 2);
                // Only the first extra destination is drawn, matching the single extra-destination
                // row in bindBookingDetails.
                double[] extraLatLng = extraDestinations.get(0).getGeo();
                
                if (extraDestinationMarker != null) {
                    extraDestinationMarker.remove();
                }
                // Draw extra destination marker using QUpMap
                MapMarker.Builder<Object> markerBuilder = new MapMarker.Builder<>();
                markerBuilder.setIcon(getMarkerBitmap(R.drawable.ic_marker_red_number, 1));
                markerBuilder.setLatitude(extraLatLng[1]);
                markerBuilder.setLongitude(extraLatLng[0]);
                extraDestinationMarker = markerBuilder.build();
                
                QUpMap map = (QUpMap) getCachedView(R.id.map);
                Intrinsics.checkNotNull(map);
                Object marker = map.addMarker(extraDestinationMarker);
                extraDestinationMarker.setMarker(marker);
                builder.include(new LatLng(extraLatLng[1], extraLatLng[0]));
            } else {
                markerIcon = getMarkerBitmap(R.drawable.ic_marker_red, null);
            }
            BookingLocation destination1 = book.getDestination();
            Intrinsics.checkNotNull(destination1);
            double[] destLatLng = destination1.getGeo();
            
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            // Draw destination marker using QUpMap
            MapMarker.Builder<Object> markerBuilder = new MapMarker.Builder<>();
            markerBuilder.setIcon(markerIcon);
            markerBuilder.setLatitude(destLatLng[1]);
            markerBuilder.setLongitude(destLatLng[0]);
            destinationMarker = markerBuilder.build();
            
            QUpMap map = (QUpMap) getCachedView(R.id.map);
            Intrinsics.checkNotNull(map);
            Object marker = map.addMarker(destinationMarker);
            destinationMarker.setMarker(marker);
            builder.include(new LatLng(destLatLng[1], destLatLng[0]));
        } else {
            // With no destination address, earlier route lines and the destination pin are
            // removed. The field is reset to null so a later draw does not remove that pin again.
            clearPolylines();
            if (destinationMarker != null) {
                destinationMarker.remove();
                destinationMarker = null;
            }
        }

        // Decode and draw polyline using QUpMap
        List<LatLng> points = new ArrayList<>(PolyUtil.decode(book.getOverviewPolyline()));
        // The route is decoded from Google's encoded polyline format and drawn whether or not a
        // destination exists.
        PolylineOptions rectOptions = new PolylineOptions().addAll(points);
        
        QUpMap map = (QUpMap) getCachedView(R.id.map);
        // A null return adds nothing to polylines, so clearPolylines has nothing to remove for
        // that draw.
        Object polyline = map.addPolyline(rectOptions);
        if (polyline != null) {
            polylines.add(polyline);
        }

        // Zoom to fit bounds
        LatLngBounds coincidentBounds = builder.build();
        // The distance across the bounds' diagonal decides whether the camera is refit.
        if (coincidentBounds != null) {
            LatLng northeast = coincidentBounds.northeast;
            LatLng southwest = coincidentBounds.southwest;
            
            float[] results = new float[1];
            Location.distanceBetween(
                northeast.latitude, northeast.longitude,
                southwest.latitude, southwest.longitude,
                results
            );
            
            // A diagonal of 200 m or less leaves the camera unchanged. Example: pickup and
            // destination 150 m apart keep the current view, while 2 km apart trigger fitBounds.
            if (results[0] > 200) {
                ((QUpMap) getCachedView(R.id.map)).fitBounds(coincidentBounds);
            }
        }
    }
    
    /**
     * Turns metres into a unit-labelled text and also stores the raw metres in lastDistance. This
     * side effect means acceptBooking compares whatever was formatted last.
     */
    public final String formatDistance(double meters) {
        // Only a status equal to "mi" selects miles. Any other value, including null, selects
        // kilometres.
        String tripStatus = getPresenter().getTripStatus();
        lastDistance = meters;
        // Example: 3218.688 m gives 3218.688 / 1609.344 = 2 before formatDecimal when the status
        // is "mi", and 3.218688 before formatDecimal otherwise.
        String res = "mi".equals(tripStatus)
            ? String.format("%s %s", CurrencyHelper.INSTANCE.formatDecimal(meters / 1609.344D), getString(R.string.mi))
            : String.format("%s %s", CurrencyHelper.INSTANCE.formatDecimal(meters / 1000.0D), getString(R.string.km));
        return res;
    }
    
    /**
     * Builds a marker icon from a drawable resource, passing the second argument straight to
     * UiUtils.getBitmapFromVectorDrawable, where null is allowed. It throws when no context is
     * attached or no bitmap comes back.
     */
    public final Bitmap getMarkerBitmap(int resId, Integer tintColor) {
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        Bitmap bitmap = UiUtils.getBitmapFromVectorDrawable(context, resId, tintColor);
        Intrinsics.checkNotNull(bitmap);
        return bitmap;
    }
    
    /**
     * Branches on the server return code. 200 is the accepted path, codes 301 to 310 each show
     * their own message, and any other code does nothing at all.
     */
    public final void handleAcceptResponse(final JobResponse response) {
        FragmentActivity activity;
        switch (response.getReturnCode()) {
            case 200:
                // For a reservation, the booking's update status is set to 2, a BookUpdateEvent
                // carrying it is posted and a reminder is scheduled. The screen closes only after
                // the driver confirms the message.
                if (book.isReservation()) {
                    book.setUpdateStatus(2);
                    getBus().post(new BookUpdateEvent(book));
                    
                    // This runs before the activity null check below, so it is reached even when
                    // getActivity returns null.
                    NotificationHandler.INSTANCE.scheduleReminder(getActivity(), getPresenter().getPassengerCount(), book);
                    activity = getActivity();
                    if (activity != null) {
                        UiUtils.showMessageResWithListener(activity, R.string.driver_accept_reservation, new Function0() {
                            @Override
                            public Object invoke() {
                                onConfirm();
                                return Unit.INSTANCE;
                            }

                            public final void onConfirm() {
                                getBus().post(new FilterChangedEvent());
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        });
                    }
                } else {
                    // For a non-reservation booking, the bookings screen is opened for this
                    // booking id and this activity is finished. Both book and its id must be
                    // non-null, or checkNotNull throws.
                    activity = getActivity();
                    if (activity != null) {
                        Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
                        getBus().post(new BooksOpenEvent());
                        BooksActivity.Companion companion = BooksActivity.Companion;
                        Book book = this.book;
                        Intrinsics.checkNotNull(book);
                        String bookId = book.getBookId();
                        Intrinsics.checkNotNull(bookId);
                        activity.startActivity(companion.newIntent(activity, bookId, null, null));
                        activity.finish();
                    }
                }
                break;
            // Code 301 and code 308 show fixed resource messages and leave the screen open.
            case 301:
                activity = getActivity();
                if (activity != null) {
                    UiUtils.showMessageRes(activity, R.string.error_overlap_time);
                }
                break;
            case 302:
                activity = getActivity();
                if (activity != null) {
                    // Codes 302 and 303 insert the limit from the response into their messages.
                    // Both leave the screen open.
                    String string = getString(R.string.error_max_accept_all_time, response.getLimit());
                    Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026mit\n                    )");
                    UiUtils.showMessageText(activity, string);
                }
                break;
            case 303:
                activity = getActivity();
                if (activity != null) {
                    String string = getString(R.string.error_limit_job, response.getLimit());
                    Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026mit\n                    )");
                    UiUtils.showMessageText(activity, string);
                }
                break;
            case 304:
                activity = getActivity();
                if (activity != null) {
                    // Code 304 shows a message with the booking id and keeps this screen open,
                    // unlike the codes that follow.
                    String string = getString(R.string.error_another_driver_accept, new Object[]{book.getBookId()});
                    Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026kId\n                    )");
                    UiUtils.showMessageText(activity, string);
                }
                break;
            // Codes 305, 306, 307, 309 and 310 share one pattern: the message includes the booking
            // id, and confirming it posts FilterChangedEvent and finishes the activity.
            case 305:
                activity = getActivity();
                if (activity != null) {
                    String string = getString(R.string.market_error_cancel_pax, new Object[]{book.getBookId()});
                    Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026kId\n                    )");
                    UiUtils.showMessageWithListener(activity, string, new Function0() {
                        @Override
                        public Object invoke() {
                            onConfirm();
                            return Unit.INSTANCE;
                        }

                        public final void onConfirm() {
                            getBus().post(new FilterChangedEvent());
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                }
                break;
            case 306:
                activity = getActivity();
                if (activity != null) {
                    String string = getString(R.string.market_error_cancel_cc, new Object[]{book.getBookId()});
                    Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026kId\n                    )");
                    UiUtils.showMessageWithListener(activity, string, new Function0() {
                        @Override
                        public Object invoke() {
                            onConfirm();
                            return Unit.INSTANCE;
                        }

                        public final void onConfirm() {
                            getBus().post(new FilterChangedEvent());
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                }
                break;
            case 307:
                activity = getActivity();
                if (activity != null) {
                    String string = getString(R.string.market_error_accept_timeout, new Object[]{book.getBookId()});
                    Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026kId\n                    )");
                    UiUtils.showMessageWithListener(activity, string, new Function0() {
                        @Override
                        public Object invoke() {
                            onConfirm();
                            return Unit.INSTANCE;
                        }

                        public final void onConfirm() {
                            getBus().post(new FilterChangedEvent());
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                }
                break;
            case 308:
                activity = getActivity();
                if (activity != null) {
                    UiUtils.showMessageRes(activity, R.string.market_error_balance);
                }
                break;
            case 309:
                activity = getActivity();
                if (activity != null) {
                    String string = getString(R.string.market_error_cancel_web_booking, new Object[]{book.getBookId()});
                    Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026kId\n                    )");
                    UiUtils.showMessageWithListener(activity, string, new Function0() {
                        @Override
                        public Object invoke() {
                            onConfirm();
                            return Unit.INSTANCE;
                        }

                        public final void onConfirm() {
                            getBus().post(new FilterChangedEvent());
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                }
                break;
            case 310:
                activity = getActivity();
                if (activity != null) {
                    String string = getString(R.string.market_error_cancel_timeout, new Object[]{book.getBookId()});
                    Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026kId\n                    )");
                    UiUtils.showMessageWithListener(activity, string, new Function0() {
                        @Override
                        public Object invoke() {
                            onConfirm();
                            return Unit.INSTANCE;
                        }

                        public final void onConfirm() {
                            getBus().post(new FilterChangedEvent());
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Loads the map with the current location as its start position, then draws the route once the
     * map is ready. mapLoaded turns true only inside onMapReady, so a call made while a load is
     * still pending is not blocked.
     */
    public final void requestLocation() {
        if (mapLoaded) return;
        requestLocation(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((Location) o);
                return Unit.INSTANCE;
            }

            public final void invoke(Location location) {
                // A missing fix is passed on as a null start position instead of stopping the
                // load.
                LatLng latLng = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
                // If the fragment detached while the location was being fetched, the load stops
                // here, before getCachedView can return null.
                if (!isAdded()) return;
                QUpMap mapProvider = (QUpMap) getCachedView(R.id.map);
                mapProvider.initMap(
                    getChildFragmentManager(), 
                    getPresenter().isAutoAccept(), 
                    latLng, 
                    new QUpMap.MapListener() {
                        @Override
                        public void onMapReady() {
                            // The map can report ready after detach, and this return keeps
                            // drawRoute from touching views that are gone.
                            if (!isAdded()) return;
                            try {
                                // The flag is set after setupMap and drawRoute run. A failure in
                                // either leaves it unset so the map can be loaded again, and the
                                // catch swallows the failure.
                                ((QUpMap) getCachedView(R.id.map)).setRotateGesturesEnabled(false);
                                ((QUpMap) getCachedView(R.id.map)).enableMarkerInfoWindows();
                                drawRoute(book);
                                setMapLoaded(true);
                            } catch (Throwable e) {
                                // errors while setting up the map are ignored
                            }
                        }
                    }
                );
            }
        });
    }

    /**
     * Fills the info panel from book and the view model and hides rows whose data is missing. The
     * pickup, estimateMarket, distanceMarket and an attached context are all required, and each
     * throws through checkNotNull when absent. With a destination address it also binds the amount
     * and requests directions to the pickup.
     */
    public final void bindBookingDetails() {
        // payment method
        int paymentText = book.getPaymentText();
        // The payment text is a string resource id, and 0 is treated as no text. The row is also
        // hidden while the view model reports on-duty.
        if (!getPresenter().getIsOnDuty() && paymentText != 0) {
            ((android.widget.TextView) getCachedView(R.id.tvMethod)).setText(paymentText);
        } else {
            UiUtils.gone(getCachedView(R.id.tvMethod));
        }
        BookingLocation fromLocation = book.getPickup();
        Intrinsics.checkNotNull(fromLocation);
        // The same estimated minutes are passed to shortAddress and subAddress for the pickup and
        // each destination row.
        int estimatedTime = getPresenter().getEstimatedMinutes();
        // Structured address details give two lines. A plain address uses one line, with the sub
        // line hidden.
        if (fromLocation.getAddressDetails() != null) {
            ((TextView) getCachedView(R.id.tvPickup)).setText(fromLocation.shortAddress(estimatedTime));
            ((TextView) getCachedView(R.id.tvPickupSub)).setText(fromLocation.subAddress(estimatedTime));
        } else {
            UiUtils.gone(getCachedView(R.id.tvPickupSub));
            ((TextView) getCachedView(R.id.tvPickup)).setText(fromLocation.getAddress());
        }

        BookingLocation dropOffLocation = book.getDestination();
        ArrayList<BookingLocation> extraDestinations = book.getExtraDestination();
        // Without a destination address, the destination, info and amount rows are hidden, and no
        // directions request is made.
        if (dropOffLocation == null || TextUtils.isEmpty(dropOffLocation.getAddress())) {
            UiUtils.gone(getCachedView(R.id.tvDestination));
            ((TextView) getCachedView(R.id.tvDestination)).setText("");
            UiUtils.gone(getCachedView(R.id.viewInfo));
            UiUtils.gone(getCachedView(R.id.tvAmount));
        } else {
            // bindAmount may still hide tvAmount; its rules decide whether the fare shows.
            bindAmount();
            UiUtils.makeVisible(getCachedView(R.id.tvDestination));

            if (dropOffLocation.getAddressDetails() != null) {
                ((TextView) getCachedView(R.id.tvDestination)).setText(dropOffLocation.shortAddress(estimatedTime));
                ((TextView) getCachedView(R.id.tvDestinationSub)).setText(dropOffLocation.subAddress(estimatedTime));
            } else {
                UiUtils.gone(getCachedView(R.id.tvDestinationSub));
                ((TextView) getCachedView(R.id.tvDestination)).setText(dropOffLocation.getAddress());
            }

            // show extra destination
            if (extraDestinations != null && !extraDestinations.isEmpty()) {
                // With an extra stop, the destination row switches to the second-stop icon and the
                // first extra destination fills its own row.
                UiUtils.makeVisible(getCachedView(R.id.tvExDestination));
                ((TextView) getCachedView(R.id.tvDestination)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_des_2, 0, 0, 0);
                BookingLocation exDestinationLocation = extraDestinations.get(0);
                if (exDestinationLocation.getAddressDetails() != null) {
                    ((TextView) getCachedView(R.id.tvExDestination)).setText(exDestinationLocation.shortAddress(estimatedTime));
                    ((TextView) getCachedView(R.id.tvExDestinationSub)).setText(exDestinationLocation.subAddress(estimatedTime));
                } else {
                    UiUtils.gone(getCachedView(R.id.tvExDestinationSub));
                    ((TextView) getCachedView(R.id.tvExDestination)).setText(exDestinationLocation.getAddress());
                }
            }
            // Directions run from the current fix to the pickup, and the distance arrives in the
            // getDirectionResult observer. With no fix or a detached fragment, no request is sent.
            requestLocation(new Function1() {
                @Override
                public Object invoke(Object o) {
                    invoke((Location) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(Location lastLocation) {
                    if (lastLocation != null && isAdded()) {
                        // The source is built as "lat,lng" from Double.toString values, for
                        // example "10.5,106.7".
                        String source = String.format("%s,%s", lastLocation.getLatitude(), lastLocation.getLongitude());
                        getPresenter().direction(getActivity(), source, book.getPickup().getLatLngString());
                    }
                }
            });
        }
        
        // Super-helper bookings show up to five lines of instructions, and tapping opens
        // NoteActivity. Other bookings show a one-line note whose icon opens a dialog with the
        // full text. A helper booking without instructions leaves the note row as the layout has
        // it.
        if (book.getSuperHelper()) {
            if (book.getInstructions() != null) {
                UiUtils.makeVisible(getCachedView(R.id.tvNote));
                ((TextView) getCachedView(R.id.tvNote)).setSingleLine(false);
                ((TextView) getCachedView(R.id.tvNote)).setMaxLines(5);
                ((TextView) getCachedView(R.id.tvNote)).setHint(getString(R.string.items_to_get));
                ((TextView) getCachedView(R.id.tvNote)).setText(book.getInstructions().getContent());
                ((TextView) getCachedView(R.id.tvNote)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_note, 0, R.drawable.ic_detail, 0);
                UiUtils.addOnClick(getCachedView(R.id.tvNote), new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        invoke((View) o);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(View it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        NoteActivity.Companion companion = NoteActivity.Companion;
                        FragmentActivity activity = getActivity();
                        Intrinsics.checkNotNull(activity);
                        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
                        Intent intent = companion.newIntent(activity, book.getInstructions());
                        startActivity(intent);
                    }
                });
            }
        } else {
            if (book.getNote() != null && !book.getNote().isEmpty()) {
                UiUtils.makeVisible(getCachedView(R.id.tvNote));
                ((TextView) getCachedView(R.id.tvNote)).setSingleLine(true);
                ((TextView) getCachedView(R.id.tvNote)).setMaxLines(1);
                ((TextView) getCachedView(R.id.tvNote)).setText(book.getNote());
                JsonUtils.setDrawableClick(getCachedView(R.id.tvNote), R.drawable.ic_note, new Function0() {
                    @Override
                    public Object invoke() {
                        onConfirm();
                        return Unit.INSTANCE;
                    }

                    public final void onConfirm() {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            String string = getString(R.string.note);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.note)");
                            String noteContent = book != null ? book.getNote() : null;
                            Intrinsics.checkNotNull(noteContent);
                            UiUtils.showTitledMessage(activity, string, noteContent);
                        }
                    }
                });
            }
        }
        
        // markerLabel is a string resource id. Booking type 1 selects meet-and-greet, type 0
        // selects on-curb, and any other type, including null mapped to -1, leaves it at 0.
        int markerLabel = 0;
        int bookType = book.getType() != null ? book.getType().intValue() : -1;
        String airline = book.hasFlightInfo() ? book.getAirlineAndFlight() : null;
        if (bookType == 1) {
            markerLabel = R.string.meet_greet;
        } else if (bookType == 0) {
            markerLabel = R.string.on_curb;
        }
        // With both a label and an airline, the text reads "label - airline". With only one, that
        // one is shown, and with neither the flight row is hidden.
        if (markerLabel != 0) {
           if (airline == null || airline.isEmpty()) {
               ((TextView) getCachedView(R.id.tvFlight)).setText(getString(markerLabel));
           } else {
               ((TextView) getCachedView(R.id.tvFlight)).setText(
                       String.format("%s - %s", getString(markerLabel), airline)
               );
           }
        } else {
            if (airline == null || airline.isEmpty()) {
                UiUtils.gone(getCachedView(R.id.tvFlight));
            } else {
                ((TextView) getCachedView(R.id.tvFlight)).setText(airline);
            }
        }
        // The right detail icon appears only for a non-empty ident, matching the condition the
        // tvFlight click uses.
        CharSequence ident = book.getIdent();
        Drawable rightIcon = null;
        Context rightIconContext;
        if (ident != null && ident.length() != 0 && (rightIconContext = getContext()) != null) {
            rightIcon = UiUtils.getDrawables(rightIconContext, R.drawable.ic_detail);
        }
        // Icons are set on the flight row even when it was hidden above.
        AppCompatTextView view = (TextView) getCachedView(R.id.tvFlight);
        Context leftIconContext = getContext();
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(
            leftIconContext != null ? UiUtils.getDrawables(leftIconContext, R.drawable.ic_flight_info) : null,
            null,
            rightIcon,
            null
        );

        // Setup rate
        String bookRate = "";
        // Rate type 2 shows the package name and 3 shows round trip. Otherwise trip mode 1 shows
        // from airport and 2 shows to airport, and with none of these the row is hidden and given
        // empty text.
        Integer bookRateType = book != null ? book.getTypeRate() : null;
        if (bookRateType != null && bookRateType == 2) {
            bookRate = book != null ? book.getPackageRateName() : null;
        } else if (bookRateType != null && bookRateType == 3) {
            bookRate = getString(R.string.round_trip);
        } else {
            Integer typeMode = book != null ? book.getTypeMode() : null;
            if (typeMode != null && typeMode == 1) {
                bookRate = getString(R.string.from_airport);
            } else if (typeMode != null && typeMode == 2) {
                bookRate = getString(R.string.to_airport);
            } else {
                UiUtils.gone(getCachedView(R.id.tvBookRate));
            }
        }
        ((TextView) getCachedView(R.id.tvBookRate)).setText(bookRate);
        
        // Setup pickup time
        Calendar now = Calendar.getInstance();
        // A missing or empty pickup time is shown as now in both the time and title views.
        String pickUpTime = book != null ? book.getPickUpTime() : null;
        if (pickUpTime == null || pickUpTime.isEmpty()) {
            ((TextView) getCachedView(R.id.tvTime)).setText(getString(R.string.now));
            ((TextView) getCachedView(R.id.tvTitle)).setText(getString(R.string.now));
        } else {
            Calendar pickUp = Calendar.getInstance();
            // The parsed pickup instant goes into a default-timezone Calendar, and the day
            // comparisons below read from it.
            pickUp.setTimeInMillis(DateFormatter.INSTANCE.parseDate(pickUpTime).getTime());
            // The displayed time uses the pickup location's timezone, which formatTime receives
            // together with the trip-active flag.
            String formattedTime = DateFormatter.INSTANCE.formatTime(pickUpTime, 
                                                            fromLocation.getTimezone(), 
                                                            getPresenter().isTripActive());
            int todayDate = now.get(Calendar.DAY_OF_MONTH);
            // move "now" to tomorrow so month rollover is handled by Calendar
            now.set(Calendar.DAY_OF_MONTH, todayDate + 1);
            // Example: on the last day of a month, adding one day makes now day 1 of the next
            // month, so a pickup on the 1st of that month matches both tomorrowDate and now's
            // month.
            int tomorrowDate = now.get(Calendar.DAY_OF_MONTH);
            // Today needs day-of-month, month and year to match. Tomorrow also needs the month of
            // the shifted "now" to match the pickup month.
            Calendar today = Calendar.getInstance();
            // Today matches on day, month and year against a fresh Calendar, because now has
            // already been moved forward by one day.
            boolean isToday = (todayDate == pickUp.get(Calendar.DAY_OF_MONTH)
                    && today.get(Calendar.MONTH) == pickUp.get(Calendar.MONTH)
                    && today.get(Calendar.YEAR) == pickUp.get(Calendar.YEAR));
            boolean isTomorrow = false;
            if (tomorrowDate == pickUp.get(Calendar.DAY_OF_MONTH) && 
                now.get(Calendar.MONTH) == pickUp.get(Calendar.MONTH)) {
                isTomorrow = true;
            }
            // Today and tomorrow wrap the time in their phrases, and any other day shows the
            // formatted time alone.
            if (isToday) {
                ((TextView) getCachedView(R.id.tvTime)).setText(getString(R.string.pick_up_today, formattedTime));
                ((TextView) getCachedView(R.id.tvTitle)).setText(getString(R.string.pick_up_today, formattedTime));
            } else if (isTomorrow) {
                ((TextView) getCachedView(R.id.tvTime)).setText(getString(R.string.pick_up_tomorrow, formattedTime));
                ((TextView) getCachedView(R.id.tvTitle)).setText(getString(R.string.pick_up_tomorrow, formattedTime));
            } else {
                ((TextView) getCachedView(R.id.tvTime)).setText(formattedTime);
                ((TextView) getCachedView(R.id.tvTitle)).setText(formattedTime);
            }
        }
        
        ((TextView) getCachedView(R.id.tvBookId)).setText(book != null ? book.getBookId() : null);

        // Both market figures must be present, or checkNotNull throws. The duration is cut to a
        // whole number before formatDuration, which gets 60 as its second argument.
        Double estimateMarket = book != null ? book.getEstimateMarket() : null;
        Intrinsics.checkNotNull(estimateMarket);
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        ((android.widget.TextView) getCachedView(R.id.tvBoardingtime)).setText(DateFormatter.INSTANCE.formatDuration((long) estimateMarket.doubleValue(), 60L, context));

        // This call also sets lastDistance, so until a directions result arrives, acceptBooking
        // compares against the market distance.
        Double distanceMarket = book != null ? book.getDistanceMarket() : null;
        Intrinsics.checkNotNull(distanceMarket);
        ((android.widget.TextView) getCachedView(R.id.tvDistance)).setText(formatDistance(distanceMarket));
        
        // Passenger and luggage counts are shown only when both are present.
        if (book.getPaxNumber() != null && book.getLuggageNumber() != null) {
            ((TextView) getCachedView(R.id.tvLuggage)).setText(getString(R.string.pax_luggage_number, new Object[]{String.valueOf(book.getPaxNumber()), String.valueOf(book.getLuggageNumber())}));
        } else {
            UiUtils.gone(getCachedView(R.id.tvLuggage));
        }
        bindServices(book);
    }

    /**
     * Removes each stored line from the map, handling Google Maps polylines and the other SDK's
     * Polyline class and skipping any other entry.
     */
    public final void clearPolylines() {
        for (Object polyline : polylines) {
            if (polyline instanceof Polyline) {
                ((Polyline) polyline).remove();
            } else if (polyline instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline) {
                ((com.tencent.tencentmap.mapsdk.maps.model.Polyline) polyline).remove();
            }
        }
    }

    /**
     * Shows the names of active services joined with ", " or hides the row when none are active.
     * Example: active Wi-Fi and Child seat with an inactive Pet gives "Wi-Fi, Child seat".
     */
    public final void bindServices(final Book book) {
        final ArrayList<BookService> servicesList = book.getServices();
        List<String> displayServices = new ArrayList<>();
        if (servicesList != null && !servicesList.isEmpty()) {
            List<BookService> tmpServiceList = new ArrayList<>();
            for (BookService service : servicesList) {
                if (service.getActive()) {
                    tmpServiceList.add(service);
                }
            }
            for (BookService service : tmpServiceList) {
                displayServices.add(service.getName());
            }

        }
        if (!displayServices.isEmpty()) {
            TextView tvAdditional = (TextView) getCachedView(R.id.tvAdditional);
            if (tvAdditional != null) {
                UiUtils.makeVisible(tvAdditional);
            }
            if (tvAdditional != null) {
                tvAdditional.setText(TextUtils.join(", ", displayServices));
            }
        } else {
            TextView vAdditional = (TextView) getCachedView(R.id.tvAdditional);
            if (vAdditional != null) {
                UiUtils.gone(vAdditional);
            }
        }

        // The handler is attached even when the row is hidden. It passes the full list, which
        // showServicesDialog filters to active services again.
        UiUtils.addOnClick(getCachedView(R.id.tvAdditional), new Function1() {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }
                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    showServicesDialog(servicesList, book.getCurrencyISO());
                }
        });
    }

    /**
     * Called only from onMapReady after drawRoute succeeds.
     */
    public final void setMapLoaded(boolean loaded) {
        mapLoaded = loaded;
    }

    /**
     * Decides whether tvAmount shows a price and which one.
     */
    public final void bindAmount() {
        boolean showTotalWithoutPromo = getPresenter().getIsConnected();
        // The total without promo is used when the view model reports connected, otherwise the
        // fare, and a null value counts as 0.
        double amount = showTotalWithoutPromo ? book.getTotalWithoutPromo() != null ? book.getTotalWithoutPromo().doubleValue() : 0.0D : book.getFare() != null ? (book.getFare()).doubleValue() : 0.0D;
        
        MarketPlaceDetailViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        Book book = this.book;
        Intrinsics.checkNotNull(book);
        // The computed amount is shown only for a vehicle type the view model accepts and a
        // booking that is not free.
        boolean isVehicleType = presenter.isValidCode(book.getVehicleType());
        // the amount stays hidden when there is no fare and no destination,
        // or when the destination has no address and no rate type is set
        boolean isFreeBook = true;
        // Example: fare 0 with no destination keeps isFreeBook true. Any destination with a
        // formatted address sets it false. Fare 25 with no destination sets it false only when
        // typeRate is non-zero.
        if (amount != 0.0 || book.getDestination() != null) {
            BookingLocation bookingLocation = book.getDestination();
            CharSequence addressStr = bookingLocation != null ? AddressFormatter.format(bookingLocation) : null;
            if (addressStr == null || addressStr.length() == 0) {
                Integer typeRate = book.getTypeRate();
                if ((typeRate != null ? typeRate.intValue() : 0) != 0) {
                    isFreeBook = false;
                }
            } else {
                isFreeBook = false;
            }
        }

        // founder fund bookings always show the fare
        Book book1 = this.book;
        Intrinsics.checkNotNull(book1);
        // This branch ignores isVehicleType and isFreeBook and reads getFare even when amount came
        // from the total without promo.
        if (book1.isFounderFund()) {
            String currency = this.book.getCurrencyISO();
            android.widget.TextView tvAmount = (android.widget.TextView) getCachedView(R.id.tvAmount);
            Intrinsics.checkNotNullExpressionValue(tvAmount, "tvAmount");
            tvAmount.setText(CurrencyHelper.INSTANCE.formatCurrency(currency, this.book.getFare() != null ? (this.book.getFare()).doubleValue() : 0.0D));
            UiUtils.makeVisible(getCachedView(R.id.tvAmount));
        } else if (isVehicleType && !isFreeBook) {
            String currency = this.book.getCurrencyISO();
            android.widget.TextView tvAmount = (android.widget.TextView) getCachedView(R.id.tvAmount);
            Intrinsics.checkNotNullExpressionValue(tvAmount, "tvAmount");
            tvAmount.setText(CurrencyHelper.INSTANCE.formatCurrency(currency, amount));
            UiUtils.makeVisible(getCachedView(R.id.tvAmount));
        } else {
            android.widget.TextView tvAmount = (android.widget.TextView) getCachedView(R.id.tvAmount);
            Intrinsics.checkNotNullExpressionValue(tvAmount, "tvAmount");
            UiUtils.gone(tvAmount);
        }
    }

    /**
     * Only the id-to-view map is emptied, and it is created again on the next lookup.
     */
    @Override
    public void clearViewCache() {
        HashMap<Integer, View> cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.market_place_detail_frag;
    }

    /**
     * Looks each view up once and reuses it afterwards. Returns null when the fragment has no view
     * yet or after it is destroyed, so callers that cast and dereference the result then throw. An
     * id that is not found is stored as null and looked up again next time, because get returns
     * null for it.
     */
    public View getCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(viewId);
        if (view == null) {
            View fragView = getView();
            if (fragView == null) {
                return null;
            }
            view = fragView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * The cache is cleared after the base teardown, so views from the destroyed hierarchy are not
     * handed out when the fragment creates a new view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
