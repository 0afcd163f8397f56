/*
 * Shows one trip by id. It loads the trip through the view model, fills a summary panel and a
 * two-page pager, and lets the driver accept or start the trip. A second mode hides the pager and
 * shows a map with the pickup or drop-off route and numbered stop markers; the navigate menu item
 * switches to it and back navigation leaves it. The pager, the pickup/drop-off radio buttons and
 * RouteToggleListener keep each other in step. View model results come back through observers
 * registered in onViewCreated, and every view is looked up through findViewCached, whose cache is
 * cleared when the view is destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.facemask.FaceMaskActivity;
import com.mivitra.applecabs.driver.R;
import com.mivitra.mapprovider.map.QUpMap;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;

/**
 * The presenter is a ScheduleDetailViewModel, and every getPresenter() call here is cast to it.
 */
public final class TripDetailFragment extends AppFragment<ScheduleDetailViewModel> {
    /**
     * Injected trip id. onViewCreated does nothing when it is null, and the methods that pass it
     * on throw NullPointerException through requireNonNull.
     */
    @Inject
    public String tripId;
    /**
     * Only the value 1 allows starting the trip. Null or any other value shows the accept button
     * and passes showCall=false to the pages.
     */
    @Inject
    public Integer showCall;
    public final int layoutRes;
    /**
     * Set by the map-ready callback; requestLocation skips map setup once it is true.
     */
    public boolean mapReady;
    /**
     * Markers currently on the map; showMarkers removes them before drawing a new set.
     */
    public ArrayList<MapMarker<Object>> markers;
    /**
     * Stops of the leg last chosen by showRoute, sorted by that leg's order.
     */
    public List<Book> stops;
    /**
     * Typed Object because clearRoutes handles two different Polyline classes.
     */
    public ArrayList<Object> polylines;
    /**
     * Cached route response per leg. The route-result observer fills one of them according to the
     * radio checked on arrival, and showRoute redraws a cached leg instead of requesting it again.
     */
    public DirectionsResponse pickupRoute;
    public DirectionsResponse dropOffRoute;
    /**
     * Set by the trip-detail observer; acceptTrip and startTrip do nothing while it is null.
     */
    public Trip trip;
    /**
     * Stored by the contact observer only while a trip is pending. contactPassenger reads it and
     * handlePhones may overwrite its phone.
     */
    public ScheduleDetailViewModel.ContactInfo contact;
    /**
     * Kept so showMapView and showRouteView can show or hide it; it is null until the options menu
     * is created.
     */
    public MenuItem navigateItem;
    /**
     * View lookups keyed by resource id, created lazily by findViewCached.
     */
    public HashMap viewCache42;
    /**
     * Page change listener installed by setupPager; replaced on each call.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Inject
    public TripDetailFragment() {
        layoutRes = R.layout.schedule_detail_frag;
        polylines = new ArrayList<>();
    }

    /**
     * Always two pages, each a new TripPageFragment given its position, the trip id and whether
     * calling is allowed.
     */
    public final class TripPagerAdapter extends BasePagerAdapter<Fragment> {

        public TripPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment createFragment(int i) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            bundle.putString("tripId", TripDetailFragment.this.tripId);
            Integer num = TripDetailFragment.this.showCall;
            // Example: showCall 1 gives true; null or 0 gives false.
            bundle.putBoolean("showCall", num != null && num == 1);
            Fragment tripPageFragment = new TripPageFragment();
            tripPageFragment.setArguments(bundle);
            return tripPageFragment;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @SuppressLint("InflateParams")
    public final void setupPager() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        final TripPagerAdapter adapter = new TripPagerAdapter(childFragmentManager);
        ViewPager viewPager = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
        Objects.requireNonNull(viewPager);
        // A limit of 2 covers both pages, so neither page is destroyed while the driver swaps
        // between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
        Objects.requireNonNull(viewPager);
        viewPager.setAdapter(adapter);
        ViewPager viewPager2 = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
        Objects.requireNonNull(viewPager2);
        // Starts on the pickup page, matching the pickup radio that showTrip checks.
        viewPager2.setCurrentItem(0);
        viewPager2 = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
        Objects.requireNonNull(viewPager2);
        PagerAdapter adapter2 = viewPager2.getAdapter();
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        ViewPager viewPager3 = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
        Objects.requireNonNull(viewPager3);
        // The previous listener is removed first; otherwise each showTrip call would add another
        // listener to the same pager.
        if (pageChangeListener != null) {
            viewPager3.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 checks pickup and page 1 checks drop-off; with only two pages no other
                // position is selected.
                if (i != 0) {
                    if (i == 1) {
                        // Checking a different radio fires the group's RouteToggleListener, which
                        // in map mode also retitles and redraws the route.
                        RadioButton rdbDropOff = (RadioButton) TripDetailFragment.this.findViewCached(R.id.rdbDropOff);
                        rdbDropOff.setChecked(true);
                    }
                    return;
                }
                RadioButton rdbPickup = (RadioButton) TripDetailFragment.this.findViewCached(R.id.rdbPickup);
                rdbPickup.setChecked(true);
            }
        };
        viewPager3.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Fills the summary for a loaded trip and rebuilds the pager. It first checks the pickup radio
     * and only then installs a new RouteToggleListener bound to this trip.
     */
    public final void showTrip(Trip trip) {
        Double totalWithoutPromo;
        Trip.Estimate estimate;
        String str;
        ((RadioButton) findViewCached(R.id.rdbPickup)).setChecked(true);
        ((RadioGroup) findViewCached(R.id.rdgAddress)).setOnCheckedChangeListener(new RouteToggleListener(trip, this));
        // The presenter flag chooses between the promo-free total and the fare. A missing estimate
        // or value is shown as 0.0, formatted in the trip's currency.
        if (((ScheduleDetailViewModel) getPresenter()).showTotalWithoutPromo()) {
            estimate = trip.getEstimate();
            totalWithoutPromo = estimate != null ? estimate.getTotalWithoutPromo() : null;
        } else {
            estimate = trip.getEstimate();
            totalWithoutPromo = estimate != null ? estimate.getFare() : null;
        }
        TextView tvTotal = (TextView) findViewCached(R.id.tvTotal);
        CurrencyHelper currencyHelpers = CurrencyHelper.INSTANCE;
        String currencyISO = trip.getCurrencyISO();
        tvTotal.setText(currencyHelpers.formatCurrency(currencyISO, totalWithoutPromo != null ? totalWithoutPromo : 0.0));
        estimate = trip.getEstimate();
        String durationUnit = estimate != null ? estimate.getDurationUnit() : null;
        // Only the exact unit "minute" gets the minutes label; any other or missing unit gets the
        // hours label. A missing estimate is formatted by %s as the text null.
        if ("minute".equals(durationUnit)) {
            TextView tvDuration = (TextView) findViewCached(R.id.tvDuration);
            String format1 = "%s %s";
            Object[] objArr = new Object[2];
            estimate = trip.getEstimate();
            objArr[0] = estimate != null ? estimate.getDuration() : null;
            objArr[1] = getString(R.string.min);
            str = String.format(format1, Arrays.copyOf(objArr, 2));
            tvDuration.setText(str);
        } else {
            TextView tvDuration2 = (TextView) findViewCached(R.id.tvDuration);
            String format1 = "%s %s";
            Object[] objArr = new Object[2];
            estimate = trip.getEstimate();
            objArr[0] = estimate != null ? estimate.getDuration() : null;
            objArr[1] = getString(R.string.hour);
            str = String.format(format1, Arrays.copyOf(objArr, 2));
            tvDuration2.setText(str);
        }
        // The km label is used only when the presenter's getPickupAddress returns exactly "km";
        // any other value gets the miles label.
        if ("km".equals(((ScheduleDetailViewModel) getPresenter()).getPickupAddress())) {
            TextView tvDistance = (TextView) findViewCached(R.id.tvDistance);
            String format2 = "%s %s";
            Object[] objArr2 = new Object[2];
            estimate = trip.getEstimate();
            objArr2[0] = estimate != null ? estimate.getDistance() : null;
            objArr2[1] = getString(R.string.km);
            str = String.format(format2, Arrays.copyOf(objArr2, 2));
            tvDistance.setText(str);
        } else {
            TextView tvDistance2 = (TextView) findViewCached(R.id.tvDistance);
            String format2 = "%s %s";
            Object[] objArr2 = new Object[2];
            estimate = trip.getEstimate();
            objArr2[0] = estimate != null ? estimate.getDistance() : null;
            objArr2[1] = getString(R.string.mi);
            str = String.format(format2, Arrays.copyOf(objArr2, 2));
            tvDistance2.setText(str);
        }
        String startTime = trip.getStartTime();
        // A missing start time is formatted as an empty string rather than passed on as null.
        if (startTime == null) {
            startTime = "";
        }
        DateFormatter dateFormatter = DateFormatter.INSTANCE;
        boolean pickupDateFormat = ((ScheduleDetailViewModel) getPresenter()).isFlagSet();
        String timezones = trip.getTimezone();
        // Formats the time in the trip's timezone, with the presenter's isFlagSet choosing the
        // format variant.
        startTime = dateFormatter.format(startTime, timezones, pickupDateFormat);
        TextView tvDate = (TextView) findViewCached(R.id.tv_remind_time);
        String string = getString(R.string.remind_start_trip);
        Object[] objArr3 = new Object[]{startTime};
        startTime = String.format(string, Arrays.copyOf(objArr3, objArr3.length));
        tvDate.setText(startTime);
        // The pager is rebuilt after the summary fields are set. The reminder is then made visible
        // and the presenter started last.
        setupPager();
        tvDate = (TextView) findViewCached(R.id.tv_remind_time);
        UiUtils.makeVisible(tvDate);
        startPresenter();
    }

    /**
     * Draws one leg on the map: 1 is pickup, 2 is drop-off. Any other value leaves the stops
     * unchanged and only redraws markers for them.
     */
    public final void showRoute(int i) {
        ((QUpMap) findViewCached(R.id.map)).setGestureEnable(true);
        ScheduleDetailViewModel viewModel = (ScheduleDetailViewModel) getPresenter();
        String id = tripId;
        Objects.requireNonNull(id);
        // Sorting happens on a copy, so the list returned by the view model keeps its order.
        List<Book> books = viewModel.getStops(id);
        String str;
        List<String> des;
        if (i != 1) {
            if (i == 2) {
                List<Book> sorted = new ArrayList<>(books);
                Collections.sort(sorted, new DropOffOrderComparator<Book>());
                stops = sorted;
                // With no stops no route is drawn, but showMarkers still runs below and removes
                // the old markers.
                if (!sorted.isEmpty()) {
                    BookingLocation destination;
                    List<Book> list = stops;
                    // The first sorted stop is the route origin. Example with sorted stops A, B,
                    // C, D: origin A and des D, B, C.
                    BookingLocation destination2 = list.get(0).getDestination();
                    Objects.requireNonNull(destination2);
                    str = destination2.getLatLngString();
                    des = new ArrayList<>();
                    if (list.size() > 1) {
                        // the last stop goes first, then the stops in between
                        List<Book> tail = list.subList(1, list.size());
                        BookingLocation destination3 = tail.get(tail.size() - 1).getDestination();
                        Objects.requireNonNull(destination3);
                        des.add(destination3.getLatLngString());
                        List<Book> middle = tail.subList(0, tail.size() - 1);
                        for (Book book : middle) {
                            destination = book.getDestination();
                            Objects.requireNonNull(destination);
                            des.add(destination.getLatLngString());
                        }
                    } else {
                        // A single stop adds no waypoints; the camera is moved to it instead, and
                        // des stays empty.
                        QUpMap qUpMap = (QUpMap) findViewCached(R.id.map);
                        destination = list.get(0).getDestination();
                        Objects.requireNonNull(destination);
                        qUpMap.moveCamera(destination.getLatLng(), false);
                    }
                    // A cached drop-off route is redrawn without a new request. Otherwise the view
                    // model fetches one, and the result arrives through the route-result observer.
                    DirectionsResponse directionsResponse = dropOffRoute;
                    if (directionsResponse != null) {
                        drawRoute(directionsResponse);
                    } else {
                        ScheduleDetailViewModel dispatchViewModel = (ScheduleDetailViewModel) getPresenter();
                        Context context = getContext();
                        Objects.requireNonNull(context);
                        Object[] array = des.toArray(new String[0]);
                        dispatchViewModel.displayRoute(context, str, (String[]) array);
                    }
                }
            }
        } else {
            // The pickup leg mirrors the drop-off branch, using pickup order and pickup locations.
            List<Book> sorted = new ArrayList<>(books);
            Collections.sort(sorted, new PickupOrderComparator<Book>());
            stops = sorted;
            if (!sorted.isEmpty()) {
                List<Book> list2 = stops;
                BookingLocation pickup = list2.get(0).getPickup();
                Objects.requireNonNull(pickup);
                str = pickup.getLatLngString();
                des = new ArrayList<>();
                if (list2.size() > 1) {
                    // the last stop goes first, then the stops in between
                    List<Book> tail2 = list2.subList(1, list2.size());
                    pickup = tail2.get(tail2.size() - 1).getPickup();
                    Objects.requireNonNull(pickup);
                    des.add(pickup.getLatLngString());
                    List<Book> middle2 = tail2.subList(0, tail2.size() - 1);
                    for (Book book2 : middle2) {
                        pickup = book2.getPickup();
                        Objects.requireNonNull(pickup);
                        des.add(pickup.getLatLngString());
                    }
                } else {
                    QUpMap qUpMap2 = (QUpMap) findViewCached(R.id.map);
                    pickup = list2.get(0).getPickup();
                    Objects.requireNonNull(pickup);
                    qUpMap2.moveCamera(pickup.getLatLng(), false);
                }
                DirectionsResponse directionsResponse2 = pickupRoute;
                if (directionsResponse2 != null) {
                    drawRoute(directionsResponse2);
                } else {
                    ScheduleDetailViewModel dispatchViewModel2 = (ScheduleDetailViewModel) getPresenter();
                    Context context2 = getContext();
                    Objects.requireNonNull(context2);
                    Object[] array2 = des.toArray(new String[0]);
                    dispatchViewModel2.displayRoute(context2, str, (String[]) array2);
                }
            }
        }
        // Runs for every value of i, including an empty or unknown leg.
        showMarkers(stops);
    }

    /**
     * Runs when notes arrive. With a pending trip, a non-empty contact name plus an active trip
     * opens the call-option dialog; otherwise the contact phone, possibly null, is dialled
     * directly. Without a pending trip the help dialog is shown.
     */
    public final void contactPassenger() {
        if (((ScheduleDetailViewModel) getPresenter()).getHasPendingTrip()) {
            String bookingAgentPhone = contact != null ? contact.getPhone() : null;
            String name = contact != null ? contact.getName() : null;
            if (name != null && name.length() != 0
                    && ((ScheduleDetailViewModel) getPresenter()).getHasActiveTrip()) {
                String clientName = contact != null ? contact.getName() : null;
                String clientOfficePhone = contact != null ? contact.getNote() : null;
                showCallOption(clientName, bookingAgentPhone, clientOfficePhone,
                        ((ScheduleDetailViewModel) getPresenter()).getCallOptionTitle(), tripId);
                return;
            }
            dialPhone(bookingAgentPhone);
            return;
        }
        showHelpDialog();
    }

    /**
     * A round trip offers the help centre through the call-option dialog. Any other trip dials the
     * string returned by getDriverName directly.
     */
    public final void showHelpDialog() {
        String contactText = ((ScheduleDetailViewModel) getPresenter()).getDriverName();
        if (((ScheduleDetailViewModel) getPresenter()).isRoundTrip()) {
            String clientName = ((ScheduleDetailViewModel) getPresenter()).getHelpCentreName();
            String clientNote = getString(R.string.help_centre);
            // the last argument keeps its default value
            showCallOption(clientName, contactText, clientNote,
                    ((ScheduleDetailViewModel) getPresenter()).isPaid(), null);
            return;
        }
        dialPhone(contactText);
    }

    /**
     * Shows a toast explaining why the trip cannot start yet. When str is present it must be a
     * whole number of minutes, or Integer.parseInt throws NumberFormatException.
     */
    public final void showMinStartError(String str) {
        String errorMessage;
        if (str != null) {
            DateFormatter dateFormatter = DateFormatter.INSTANCE;
            int minutes = Integer.parseInt(str);
            Context context = getContext();
            Objects.requireNonNull(context);
            // Example: "30" becomes 30 minutes, formatted by DateFormatter into the early-start
            // message.
            errorMessage = getString(R.string.error_not_allow_start_trip_early, dateFormatter.formatMinutes(minutes, context));
        } else {
            errorMessage = getString(R.string.error_not_allow_start_trip);
        }
        FragmentActivity context = getActivity();
        // No toast is shown when the fragment has no activity.
        if (context != null) {
            UiUtils.showToastText(context, errorMessage, true);
        }
    }

    /**
     * The navigate action switches to the map view of the checked leg.
     */
    public final void navigateToTrip() {
        showRouteView();
    }

    /**
     * Bus event that closes the hosting activity, if there is one.
     */
    @Subscribe
    public final void onFinishEvent(FinishActivityEvent finishEvent) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public boolean allowsBackNavigation() {
        QUpMap map = (QUpMap) findViewCached(R.id.map);
        if (!map.isShown()) {
            return false;
        }
        showMapView();
        return true;
    }

    @Subscribe
    public final void onBookUpdated(BookUpdateEvent bookUpdateEvent) {
        if (bookUpdateEvent.getBook().getUpdateStatus() == 1) {
            ScheduleDetailViewModel viewModel = (ScheduleDetailViewModel) getPresenter();
            String id = tripId;
            Objects.requireNonNull(id);
            viewModel.loadTripDetail(id);
        }
    }

    /**
     * Ignored until a trip has loaded; the outcome arrives through the accept-trip result and
     * error observers.
     */
    public final void acceptTrip() {
        if (trip != null) {
            ScheduleDetailViewModel viewModel = (ScheduleDetailViewModel) getPresenter();
            String id = tripId;
            Objects.requireNonNull(id);
            viewModel.acceptTrip(id);
        }
    }

    /**
     * When isEditable holds, FaceMaskActivity is opened first with request code 105, and
     * onActivityResult calls startTrip again on success. Otherwise the driver confirms a message
     * before the view model starts the trip.
     */
    public final void startTrip() {
        if (trip != null) {
            String message;
            if (((ScheduleDetailViewModel) getPresenter()).isEditable()) {
                startActivityForResult(new Intent(getContext(), FaceMaskActivity.class), 105);
                return;
            }
            Trip trip = this.trip;
            Objects.requireNonNull(trip);
            String startTime = trip.getStartTime();
            Objects.requireNonNull(startTime);
            // Milliseconds until the start time. Example: a start 90 minutes away gives 5,400,000,
            // passed on as 5400 seconds.
            long time = DateFormatter.INSTANCE.parseDate(startTime).getTime() - new Date().getTime();
            // A start time that is now or past uses the plain confirmation text.
            if (time > 0) {
                Context context = getContext();
                Objects.requireNonNull(context);
                Object[] objArr = new Object[]{DateFormatter.INSTANCE.formatDuration(time / 1000, 0L, context)};
                message = getString(R.string.confirm_till_start_trip, Arrays.copyOf(objArr, objArr.length));
            } else {
                message = getString(R.string.confirm_start_trip);
            }
            FragmentActivity context = getActivity();
            if (context != null) {
                UiUtils.showConfirmMessage(context, message, () -> {
                    ScheduleDetailViewModel viewModel = (ScheduleDetailViewModel) TripDetailFragment.this.getPresenter();
                    String id = TripDetailFragment.this.tripId;
                    Objects.requireNonNull(id);
                    viewModel.startTrip(id);
                    // The callback is a Kotlin function type, so it must return Unit.
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * Removes each tracked polyline from the map, whichever of the two Polyline classes it is;
     * other objects are skipped.
     */
    public final void clearRoutes() {
        Iterator<Object> it = polylines.iterator();
        while (it.hasNext()) {
            Object it2 = it.next();
            if (it2 instanceof Polyline) {
                ((Polyline) it2).remove();
            } else if (it2 instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline) {
                ((com.tencent.tencentmap.mapsdk.maps.model.Polyline) it2).remove();
            }
        }
    }

    public final void setMapReady(boolean z) {
        mapReady = z;
    }

    @Override
    public int getLayoutResId() {
        return layoutRes;
    }

    /**
     * Old markers are removed first, so a null or empty list leaves the map without stop markers.
     */
    public final void showMarkers(List<Book> list) {
        ArrayList<MapMarker<Object>> arrayList = markers;
        if (arrayList != null) {
            for (MapMarker<Object> next : arrayList) {
                next.remove();
            }
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        markers = new ArrayList<>();
        int i;
        // The checked radio picks the location kind: pickup points with the primary numbered icon,
        // otherwise destinations with the red numbered icon.
        if (((RadioButton) findViewCached(R.id.rdbPickup)).isChecked()) {
            i = 0;
            for (Book next2 : list) {
                int i2 = i + 1;
                BookingLocation pickup = next2.getPickup();
                Objects.requireNonNull(pickup);
                LatLng latLng = pickup.getLatLng();
                arrayList = markers;
                if (arrayList != null) {
                    // Labels are 1-based and z-index starts at 4. Example: the first stop gets
                    // label 1 and z 4, the second label 2 and z 5, so later stops draw on top.
                    arrayList.add(createMarker(i + 4, createMarkerIcon(R.drawable.ic_marker_primary_number, Integer.valueOf(i2)), latLng));
                }
                i = i2;
            }
            return;
        }
        i = 0;
        for (Book next3 : list) {
            int i2 = i + 1;
            BookingLocation destination = next3.getDestination();
            Objects.requireNonNull(destination);
            LatLng latLng2 = destination.getLatLng();
            arrayList = markers;
            if (arrayList != null) {
                arrayList.add(createMarker(i + 4, createMarkerIcon(R.drawable.ic_marker_red_number, Integer.valueOf(i2)), latLng2));
            }
            i = i2;
        }
    }

    /**
     * Detail mode: shows the pager and bottom panel, hides the map, sets the toolbar to "#" plus
     * the trip id, and shows the navigate item again.
     */
    public final void showMapView() {
        com.mivitra.lib.ui.ViewPager pager = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
        UiUtils.makeVisible(pager);
        ConstraintLayout viewBottom = (ConstraintLayout) findViewCached(R.id.viewBottom);
        UiUtils.makeVisible(viewBottom);
        QUpMap map = (QUpMap) findViewCached(R.id.map);
        UiUtils.gone(map);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("#");
        stringBuilder.append(tripId);
        setToolbarTitle(stringBuilder.toString());
        String title = getString(R.string.trip_details);
        setActivityTitle(title);
        MenuItem menuItem = navigateItem;
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
    }

    /**
     * Map mode: hides the detail views and the navigate item, then titles and draws the leg of the
     * checked radio. It needs a loaded trip with zone names; otherwise requireNonNull throws.
     */
    public final void showRouteView() {
        com.mivitra.lib.ui.ViewPager pager = (com.mivitra.lib.ui.ViewPager) findViewCached(R.id.pager);
        UiUtils.gone(pager);
        ConstraintLayout viewBottom = (ConstraintLayout) findViewCached(R.id.viewBottom);
        UiUtils.gone(viewBottom);
        QUpMap map = (QUpMap) findViewCached(R.id.map);
        UiUtils.makeVisible(map);
        setToolbarTitle("");
        MenuItem menuItem = navigateItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        RadioButton rdbPickup = (RadioButton) findViewCached(R.id.rdbPickup);
        if (rdbPickup.isChecked()) {
            Trip trip = this.trip;
            Objects.requireNonNull(trip);
            String routeFromZoneName = trip.getRouteFromZoneName();
            Objects.requireNonNull(routeFromZoneName);
            setActivityTitle(routeFromZoneName);
            showRoute(1);
            return;
        }
        Trip trip2 = this.trip;
        Objects.requireNonNull(trip2);
        String routeToZoneName = trip2.getRouteToZoneName();
        Objects.requireNonNull(routeToZoneName);
        setActivityTitle(routeToZoneName);
        showRoute(2);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // -1 is Activity.RESULT_OK. Any other result or request code leaves the trip unstarted.
        if (i == 105 && i2 == -1) {
            startTrip();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.action_navigate, menu);
        // Kept for the view toggles; until this runs, navigateItem is null and the toggles skip
        // it.
        navigateItem = menu.findItem(R.id.actionNavigate);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the navigate item is handled here; every other item goes to the superclass.
        if (menuItem.getItemId() != R.id.actionNavigate) {
            return super.onOptionsItemSelected(menuItem);
        }
        navigateToTrip();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setHasOptionsMenu(true);
        if (tripId != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("#");
            stringBuilder.append(tripId);
            setToolbarTitle(stringBuilder.toString());
            // Map setup is requested before the trip detail load starts.
            requestLocation();
            ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
            presenter.loadTripDetail(tripId);
            final ScheduleDetailViewModel presenter2 = (ScheduleDetailViewModel) getPresenter();
            // Each non-null trip is stored and rendered; showTrip also rebuilds the pager each
            // time.
            presenter2.getTripDetail().observe(getViewLifecycleOwner(), new Observer<Trip>() {
                @Override
                public final void onChanged(Trip trip) {
                    if (trip != null) {
                        TripDetailFragment.this.trip = trip;
                        TripDetailFragment.this.showTrip(trip);
                    }
                }
            });
            // On the trip screen (BooksActivity shows a completed trip here) the trip's finished bookings are listed.
            if (getActivity() instanceof BooksActivity) {
                final BooksViewModel books = ((BooksActivity) getActivity()).getViewModel();
                books.getBookingsFinished(tripId).observe(getViewLifecycleOwner(), finished -> {
                    if (finished != null && finished.getBookings() != null) {
                        RecyclerView rvFinished = (RecyclerView) findViewCached(R.id.rvFinished);
                        rvFinished.setLayoutManager(new LinearLayoutManager(getContext()));
                        rvFinished.setAdapter(new IntercityCompletedTripAdapter(finished.getBookings(), finished.getCurrencyISO(), books));
                    }
                });
            }
            // A successful start posts TripEvent, opens BooksActivity for this trip and finishes
            // the current activity. Nothing happens without an activity.
            presenter2.getStartTripResult().observe(getViewLifecycleOwner(), new Observer<StartTripResponse>() {
                @Override
                public final void onChanged(StartTripResponse response) {
                    if (response != null) {
                        Activity activity = TripDetailFragment.this.getActivity();
                        if (activity != null) {
                            TripDetailFragment.this.getBus().post(new TripEvent());
                            String id = TripDetailFragment.this.tripId;
                            Objects.requireNonNull(id);
                            TripDetailFragment.this.startActivity(BooksActivity.Companion.newIntent(
                                    activity, id, null, null));
                            activity.finish();
                        }
                    }
                }
            });
            // Start errors reach handleError through ErrorEventObserver, and accept errors below
            // through ErrorEventObserverAlt.
            presenter2.getStartTripError().observe(getViewLifecycleOwner(), new ErrorEventObserver<>(presenter2, this));
            // The response is cached under the leg whose radio is checked when it arrives, then
            // drawn.
            presenter2.getRouteResult().observe(getViewLifecycleOwner(), new Observer<DirectionsResponse>() {
                @Override
                public final void onChanged(DirectionsResponse directionsResponse) {
                    RadioButton rdbPickup = (RadioButton) TripDetailFragment.this.findViewCached(R.id.rdbPickup);
                    if (rdbPickup.isChecked()) {
                        TripDetailFragment.this.pickupRoute = directionsResponse;
                    } else {
                        TripDetailFragment.this.dropOffRoute = directionsResponse;
                    }
                    TripDetailFragment.this.drawRoute(directionsResponse);
                }
            });
            // With a pending trip the contact is stored and notes are loaded, which leads to
            // handlePhones and contactPassenger. Otherwise the help dialog opens directly.
            presenter2.getContact().observe(getViewLifecycleOwner(), new Observer<ScheduleDetailViewModel.ContactInfo>() {
                @Override
                public final void onChanged(ScheduleDetailViewModel.ContactInfo contactInfo) {
                    if (((ScheduleDetailViewModel) TripDetailFragment.this.getPresenter()).getHasPendingTrip()) {
                        TripDetailFragment.this.contact = contactInfo;
                        ((ScheduleDetailViewModel) TripDetailFragment.this.getPresenter()).loadNotes();
                        return;
                    }
                    TripDetailFragment.this.showHelpDialog();
                }
            });
            presenter2.getNotes().observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
                @Override
                public final void onChanged(ArrayList<String> arrayList) {
                    if (arrayList != null) {
                        TripDetailFragment.this.handlePhones(arrayList);
                    }
                }
            });
            // A successful accept posts the trip plus two refresh events, shows a pinned success
            // toast and finishes the activity.
            presenter2.getAcceptTripResult().observe(getViewLifecycleOwner(), new Observer<Trip>() {
                @Override
                public final void onChanged(Trip trip) {
                    if (trip != null) {
                        TripDetailFragment.this.getBus().post(trip);
                        TripDetailFragment.this.getBus().post(new BookListRefreshEvent());
                        TripDetailFragment.this.getBus().post(new TripsRequestEvent());
                        FragmentActivity activity = TripDetailFragment.this.getActivity();
                        Objects.requireNonNull(activity);
                        String offerSuccess = TripDetailFragment.this.getString(R.string.offer_success);
                        UiUtils.showPinnedToastText(activity, offerSuccess, false);
                        Activity activity2 = TripDetailFragment.this.getActivity();
                        Objects.requireNonNull(activity2);
                        activity2.finish();
                    }
                }
            });
            presenter2.getAcceptTripError().observe(getViewLifecycleOwner(), new ErrorEventObserverAlt<>(presenter2, this));
            resumePresenter();
            Integer num = this.showCall;
            // showCall 1 makes the button start the trip; any other value, including null, makes
            // it accept the trip.
            if (num == null || num != 1) {
                ((AppCompatButton) findViewCached(R.id.btnStartTrip)).setText(R.string.accept_trip);
                AppCompatButton btnStartTrip = (AppCompatButton) findViewCached(R.id.btnStartTrip);
                UiUtils.addOnClick(btnStartTrip, it -> {
                    TripDetailFragment.this.acceptTrip();
                    return Unit.INSTANCE;
                });
                return;
            }
            ((AppCompatButton) findViewCached(R.id.btnStartTrip)).setText(R.string.start_trip);
            AppCompatButton btnStartTrip2 = (AppCompatButton) findViewCached(R.id.btnStartTrip);
            UiUtils.addOnClick(btnStartTrip2, it -> {
                TripDetailFragment.this.startTrip();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Builds a marker wrapper from icon, z-index and position, adds it to the map, and stores the
     * object returned by addMarker in the wrapper.
     */
    public final MapMarker<Object> createMarker(int i, Bitmap bitmap, LatLng latLng) {
        MapMarker.Builder<Object> builder = new MapMarker.Builder<>();
        builder.setIcon(bitmap);
        builder.setZIndex((float) i);
        builder.setLatitude(latLng.latitude);
        builder.setLongitude(latLng.longitude);
        MapMarker<Object> mapMarker = builder.build();
        mapMarker.setMarker(((QUpMap) findViewCached(R.id.map)).addMarker(mapMarker));
        return mapMarker;
    }

    /**
     * Null responses are ignored. Otherwise earlier polylines are removed before the new one is
     * drawn.
     */
    public final void drawRoute(DirectionsResponse directionsResponse) {
        String overview_polyline;
        if (directionsResponse != null) {
            clearRoutes();
            overview_polyline = directionsResponse.getOverview_polyline();
            Objects.requireNonNull(overview_polyline);
            // Decodes the encoded overview polyline into map points; a missing polyline throws
            // through requireNonNull.
            List<LatLng> points = PolyUtil.decode(overview_polyline);
            ArrayList<LatLng> points2 = new ArrayList<>(points);
            PolylineOptions rectOptions = new PolylineOptions().addAll(points2);
            Object polyline2 = ((QUpMap) findViewCached(R.id.map)).addPolyline(rectOptions);
            // A null result from addPolyline is not tracked in polylines.
            if (polyline2 != null) {
                polylines.add(polyline2);
            }
            LatLngBounds bounds = directionsResponse.getBounds();
            if (bounds != null) {
                LatLng northeast = bounds.northeast;
                LatLng southwest = bounds.southwest;
                float[] distance = new float[1];
                Location.distanceBetween(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude, distance);
                // The camera fits the bounds only when their corner-to-corner distance exceeds 200
                // metres. Example: corners 150 metres apart keep the current camera.
                if (distance[0] > 200) {
                    QUpMap qUpMap = (QUpMap) findViewCached(R.id.map);
                    qUpMap.fitBounds(bounds);
                }
            }
        }
    }

    /**
     * Renders the vector drawable with a number into a bitmap. It throws when the fragment has no
     * context or no bitmap is produced.
     */
    public final Bitmap createMarkerIcon(int i, Integer num) {
        Context context = getContext();
        Objects.requireNonNull(context);
        Bitmap bitmapFromVectorDrawable = UiUtils.getBitmapFromVectorDrawable(context, i, num);
        Objects.requireNonNull(bitmapFromVectorDrawable);
        return bitmapFromVectorDrawable;
    }

    /**
     * When the first note is non-empty, the stored contact's phone is replaced with the
     * getDriverName value. Every path, empty list included, continues to contactPassenger.
     */
    public final void handlePhones(ArrayList<String> arrayList) {
        if (!arrayList.isEmpty()) {
            String str = arrayList.get(0);
            if (str.length() > 0) {
                ScheduleDetailViewModel.ContactInfo contactInfo = contact;
                if (contactInfo != null) {
                    contactInfo.setPhone(((ScheduleDetailViewModel) getPresenter()).getDriverName());
                }
            }
        }
        contactPassenger();
    }

    /**
     * Maps API error codes to toasts, and each known code returns after its toast. Unknown codes
     * pause the presenter. getCode() must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public final void handleError(APIErrorResponse aPIErrorResponse) {
        if (aPIErrorResponse == null) {
            return;
        }
        switch (aPIErrorResponse.getCode()) {
            case "TripInvalid":
                FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity);
                String tripInvalid = getString(R.string.trip_invalid);
                UiUtils.showToastText(activity, tripInvalid, false);
                return;
            case "NotEnoughBalanceForRequiredSeats":
                FragmentActivity activity2 = getActivity();
                Objects.requireNonNull(activity2);
                String notEnoughBalanceToAccept = getString(R.string.not_enought_balance_to_accept_trip,
                        ((ScheduleDetailViewModel) getPresenter()).getFormattedPrice());
                UiUtils.showToastText(activity2, notEnoughBalanceToAccept, false);
                return;
            case "InvalidTripType":
                FragmentActivity activity3 = getActivity();
                Objects.requireNonNull(activity3);
                UiUtils.showToastRes(activity3, R.string.invalid_trip_type, false);
                return;
            case "CarTypeInvalid":
                FragmentActivity activity4 = getActivity();
                Objects.requireNonNull(activity4);
                UiUtils.showToastRes(activity4, R.string.your_car_invalid, false);
                return;
            case "DepartureDateInvalid":
                FragmentActivity activity5 = getActivity();
                Objects.requireNonNull(activity5);
                UiUtils.showToastRes(activity5, R.string.maximum_book_ahead_trip, false);
                return;
            case "LimitPerDay":
                FragmentActivity activity6 = getActivity();
                Objects.requireNonNull(activity6);
                UiUtils.showToastRes(activity6, R.string.limit_daily_trip, false);
                return;
            case "LimitWholeTime":
                FragmentActivity activity7 = getActivity();
                Objects.requireNonNull(activity7);
                UiUtils.showToastRes(activity7, R.string.limit_whole_time_trip, false);
                return;
            case "OverLapTrip":
                FragmentActivity activity8 = getActivity();
                Objects.requireNonNull(activity8);
                UiUtils.showToastRes(activity8, R.string.overlap_trip, false);
                return;
            case "DriverInProgress":
                FragmentActivity activity9 = getActivity();
                Objects.requireNonNull(activity9);
                String errorBookOff = getString(R.string.error_driver_is_book_off);
                UiUtils.showToastText(activity9, errorBookOff, false);
                return;
            case "TripNotFound":
                FragmentActivity activity10 = getActivity();
                Objects.requireNonNull(activity10);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("#");
                stringBuilder.append(tripId);
                // The message names the trip as "#" plus its id.
                String errorAnotherDriverAccepted = getString(R.string.error_another_driver_accepted, stringBuilder.toString());
                UiUtils.showToastText(activity10, errorAnotherDriverAccepted, false);
                return;
            case "MinStartReservation":
                // The details field carries the minutes for the early-start message, or null for
                // the plain one.
                showMinStartError(aPIErrorResponse.getDetails());
                return;
            case "WarningMinimumSeats":
                FragmentActivity activity11 = getActivity();
                Objects.requireNonNull(activity11);
                String warningMinimumSeats = getString(R.string.warning_minimum_seats);
                UiUtils.showToastText(activity11, warningMinimumSeats, false);
                return;
            default:
                break;
        }
        pausePresenter();
    }

    /**
     * Sets up the map only once: once onMapReady has set mapReady, this returns immediately.
     */
    public final void requestLocation() {
        if (mapReady) {
            return;
        }
        requestLocation(result -> {
            Location location = (Location) result;
            // Without a location, initMap gets a null start point.
            LatLng latLng = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
            // The location may arrive after the fragment is detached; then no view is touched.
            if (!TripDetailFragment.this.isAdded()) {
                return Unit.INSTANCE;
            }
            QUpMap map = (QUpMap) TripDetailFragment.this.findViewCached(R.id.map);
            FragmentManager childFragmentManager = TripDetailFragment.this.getChildFragmentManager();
            map.initMap(childFragmentManager, ((ScheduleDetailViewModel) TripDetailFragment.this.getPresenter()).getCanAcceptTrip(),
                    latLng, new QUpMap.MapListener() {
                        @Override
                        public void onMapReady() {
                            // The same detachment guard applies to a late map-ready callback.
                            if (!TripDetailFragment.this.isAdded()) {
                                return;
                            }
                            try {
                                TripDetailFragment.this.setMapReady(true);
                                ((QUpMap) TripDetailFragment.this.findViewCached(R.id.map)).setRotateGesturesEnabled(false);
                                ((QUpMap) TripDetailFragment.this.findViewCached(R.id.map)).enableMarkerInfoWindows();
                            } catch (Throwable ignored) {
                            }
                        }
                    });
            return Unit.INSTANCE;
        });
    }

    @Override
    public void clearViewCache() {
        // Empties the cache but keeps the map itself for later lookups.
        HashMap hashMap = viewCache42;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks a view up once per id and caches it. Without a root view it returns null and caches
     * nothing; an id not found is stored as null and looked up again next time.
     */
    public View findViewCached(int i) {
        if (viewCache42 == null) {
            viewCache42 = new HashMap();
        }
        View view = (View) viewCache42.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            viewCache42.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps later lookups from returning views of the old
        // hierarchy.
        clearViewCache();
    }
}
