/*
 * Runs the driver's trips screen: a pager of up to three pages (confirmed, then a nearby or
 * intercity page, then intercity) linked to a TabLayout, plus a status banner, a filter button and
 * dot markers in the tab headers. onViewCreated copies flags from the MainViewModel presenter,
 * registers LiveData observers tied to the view lifecycle, and ends with updateReviewBanner, which
 * calls setupTabs. setupTabs rebuilds the adapter, listeners and custom headers from those flags.
 * @Subscribe handlers react to new-trip, refresh and badge events by toggling dots or rebuilding
 * the tabs. Views are reached through findCachedView, whose id-to-view map is emptied in
 * onDestroyView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivitra.applecabs.driver.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import androidx.lifecycle.Observer;

public final class TripsFragment extends AppFragment<MainViewModel> {
    /**
     * Allows one automatic switch to the nearby page. TripsObserver sets this to false right after
     * scheduling that switch, so later booking updates do not move the pager again for this
     * fragment instance.
     */
    public boolean autoSwitchEnabled = true;

    @Inject
    public TripsFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        MainViewModel viewModel = getPresenter();
        Intrinsics.checkNotNull(viewModel);
        // A null online state counts as offline, so showMarketplace is false unless the presenter
        // reports exactly true.
        Boolean isOnline = viewModel.getDriverOnline();
        showMarketplace = isOnline != null ? isOnline : false;
        MainViewModel viewModelIntercity = getPresenter();
        Intrinsics.checkNotNull(viewModelIntercity);
        if (viewModelIntercity.getFleetSettings() != null) {
            MainViewModel viewModel2 = getPresenter();
            Intrinsics.checkNotNull(viewModel2);
            Vehicle vehicle = viewModel2.getFleetSettings();
            if (vehicle != null) {
                vehicle.hashCode();
            }
        }
        // intercityEnabled, nearbyEnabled and showMarketplace must all be set before
        // updateReviewBanner runs at the end, because setupTabs and TripsPagerAdapter read them to
        // choose the page count, the pages and the titles.
        MainViewModel viewModel4 = getPresenter();
        Intrinsics.checkNotNull(viewModel4);
        intercityEnabled = viewModel4.isVehicleSupported();
        MainViewModel viewModel5 = getPresenter();
        Intrinsics.checkNotNull(viewModel5);
        nearbyEnabled = viewModel5.isPendingApproval();
        MainViewModel viewModel6 = getPresenter();
        Intrinsics.checkNotNull(viewModel6);
        LiveData<TripBookingData> bookingResultLive = viewModel6.getBookingResultLive();
        LifecycleOwner owner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(owner,"viewLifecycleOwner");
        // TripsObserver may schedule one switch to the nearby page. Observing with the view
        // lifecycle owner removes every observer here when the view is destroyed, so none of them
        // acts on a dead view.
        bookingResultLive.observe(owner, new TripsObserver<>(this));

        MainViewModel viewModel7 = getPresenter();
        Intrinsics.checkNotNull(viewModel7);
        SingleLiveEvent<BookingStatus> intercityCheckMain = viewModel7.getIntercityCheckMain();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner,"viewLifecycleOwner");
        // Shows the intercity tab dot only when the status has its scheduled or requested flag
        // exactly true. A null status, or flags that are false or null, hide it. intercityDot
        // stays null until setupTabs has run, which is why it is checked.
        intercityCheckMain.observe(viewLifecycleOwner, new Observer<BookingStatus>() {
            @Override
            public final void onChanged(BookingStatus bookingStatus) {
                if(bookingStatus != null && (Intrinsics.areEqual(bookingStatus.getCheckScheduled(), true) || Intrinsics.areEqual(bookingStatus.getCheckRequested(), true))) {
                    ImageView imageView = intercityDot;
                    if (imageView != null) {
                        UiUtils.show(imageView);
                    }
                }else {
                    ImageView imageView2 = intercityDot;
                    if (imageView2 != null) {
                        UiUtils.hide(imageView2);
                    }
                }
            }
        });
        MainViewModel viewModel12 = getPresenter();
        Intrinsics.checkNotNull(viewModel12);
        SingleLiveEvent<Boolean> loadingStateLive = viewModel12.getLoadingStateLive();
        LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner2,"viewLifecycleOwner");
        // Loading state drives the same intercity dot as the status above, and whichever event
        // arrives last decides it: only true shows the dot, while false or null hide it.
        loadingStateLive.observe(viewLifecycleOwner2, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean loading) {
                if (loading != null && Intrinsics.areEqual(loading, true)) {
                    ImageView imageView = intercityDot;
                    if (imageView != null) {
                        UiUtils.show(imageView);
                    }
                }else {
                    ImageView imageView2 = intercityDot;
                    if (imageView2 != null) {
                        UiUtils.hide(imageView2);
                    }
                }
            }
        });
        MainViewModel viewModel8 = getPresenter();
        Intrinsics.checkNotNull(viewModel8);
        SingleLiveEvent<Boolean> pendingPickupLive = viewModel8.getPendingPickupLive();
        LifecycleOwner viewLifecycleOwner3 = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner3,"viewLifecycleOwner");
        // Only a true value asks for the filter tooltip; false or null do nothing.
        // showFilterTooltip then makes its own checks on the tab, the marketplace flag and
        // auto-assign.
        pendingPickupLive.observe(viewLifecycleOwner3, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean show) {
                if (Intrinsics.areEqual(show,true)) {
                    showFilterTooltipFor(TripsFragment.this);
                }
            }
        });

        MainViewModel viewModel9 = getPresenter();
        Intrinsics.checkNotNull(viewModel9);
        SingleLiveEvent<Boolean> errorShownLive = viewModel9.getErrorShownLive();
        LifecycleOwner viewLifecycleOwner4 = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner4,"viewLifecycleOwner");
        // Any value received, including false or null, hides the nearby dot.
        errorShownLive.observe(viewLifecycleOwner4, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean error) {
                ImageView imageView = nearbyDot;
                if(imageView != null){
                    UiUtils.hide(imageView);
                }
            }
        });

        // The filter button acts only for a driver who is exactly online: it fires the presenter's
        // pickup event. Otherwise it shows a not-activated message, which is skipped when the
        // fragment has no activity.
        ImageView btn_filter = (ImageView) findCachedView(R.id.btn_filter);
        Intrinsics.checkNotNullExpressionValue(btn_filter,"btn_filter");
        UiUtils.setOnClick(btn_filter, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it,"it");
                MainViewModel viewModel = getPresenter();
                Intrinsics.checkNotNull(viewModel);
                if(Intrinsics.areEqual(viewModel.getDriverOnline(),true)){
                    MainViewModel viewModel2 = getPresenter();
                    Intrinsics.checkNotNull(viewModel2);
                    viewModel2.showPickupEvent();
                }
                else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        UiUtils.showMessage(activity, R.string.error_account_not_activated, true);
                    }
                }
                return Unit.INSTANCE;
            }
        });
        // This also builds the tabs through setupTabs, so it must come after the flags above are
        // set.
        updateReviewBanner();
    }

    /**
     * Shows a tooltip under the filter button, but only while page 1 is selected, showMarketplace
     * is true and the presenter reports auto-assign.
     */
    public void showFilterTooltip() {
        // Returns early for these lifecycle and activity codes, before any view is looked up.
        if (getLifecycleState() == 6 || getLifecycleState() == 4 || getActivityCode() == 4) return;
        TabLayout tabLayout = (TabLayout) findCachedView(R.id.tabLayout);
        Intrinsics.checkNotNullExpressionValue(tabLayout,"tabLayout");
        if(tabLayout.getSelectedTabPosition() == 1 && showMarketplace) {
            MainViewModel viewModel = getPresenter();
            Intrinsics.checkNotNull(viewModel);
            if(viewModel.isAutoAssign()) {
                Context context = getContext();
                Intrinsics.checkNotNull(context);
                // Builds a cancelable tooltip from the tooltip layout, placed below the filter
                // button with zero offset and no arrow.
                Tooltip.TooltipBuilder builder = new Tooltip.TooltipBuilder(context);
                builder.anchor((((ImageView)findCachedView(R.id.btn_filter))));
                builder.text(getString(R.string.tooltip_marketplace_filter));
                builder.layout(R.layout.tooltip);
                builder.gravity(Gravity.BOTTOM);
                builder.backgroundColor(Color.parseColor("#5891D8"));
                builder.cancelable(true);
                builder.offset(0);
                builder.showArrow(false);
                builder.build().show();
            }
        }
    }

    /**
     * Rebuilds the tabs first and then sets the banner. It is hidden for a driver who is exactly
     * online. For an offline driver (false or null) it shows either the review notice or a
     * tappable prompt.
     */
    public void updateReviewBanner() {
        setupTabs();
        MainViewModel viewModel = getPresenter();
        Intrinsics.checkNotNull(viewModel);
        if(!Intrinsics.areEqual(viewModel.getDriverOnline(),true)) {
            MainViewModel viewModel2 = getPresenter();
            Intrinsics.checkNotNull(viewModel2);
            // With car hailing exactly true, the banner shows HTML-formatted review text with
            // clicks disabled. Otherwise (false or null) it shows the profile prompt, and a tap
            // calls setDriverVisible on the presenter.
            if(Intrinsics.areEqual(viewModel2.getCarHailingEnabled(),true)) {
                TextView tvUnderReview = (TextView) findCachedView(R.id.tvUnderReview);
                Intrinsics.checkNotNullExpressionValue(tvUnderReview, "tvUnderReview");
                tvUnderReview.setText(HtmlCompat.fromHtml(getString(R.string.account_in_review), 0));
                TextView tv = (TextView) findCachedView(R.id.tvUnderReview);
                Intrinsics.checkNotNullExpressionValue(tv, "tvUnderReview");
                UiUtils.disableClick(tv, null, 1, null);
            }
            else {
                TextView textView = (TextView) findCachedView(R.id.tvUnderReview);
                Intrinsics.checkNotNullExpressionValue(textView,"tvUnderReview");
                textView.setText(getString(R.string.tap_to_completed_profile));
                TextView tvUnderReview2 = (TextView) findCachedView(R.id.tvUnderReview);
                Intrinsics.checkNotNullExpressionValue(tvUnderReview2, "tvUnderReview");
                UiUtils.setOnClick(tvUnderReview2, new Function1<View, Unit>() {
                    @Override
                    public Unit invoke(View it) {
                        Intrinsics.checkNotNullParameter(it,"it");
                        MainViewModel viewModel = getPresenter();
                        Intrinsics.checkNotNull(viewModel);
                        viewModel.setDriverVisible();
                        return Unit.INSTANCE;
                    }
                });
            }
            // Both offline branches reach this point, so the banner is made visible after its text
            // and click handling are set.
            TextView tvUnderReview3 = (TextView) findCachedView(R.id.tvUnderReview);
            Intrinsics.checkNotNullExpressionValue(tvUnderReview3, "tvUnderReview");
            UiUtils.show(tvUnderReview3);
        }
        else {
            TextView textView = (TextView) findCachedView(R.id.tvUnderReview);
            Intrinsics.checkNotNullExpressionValue(textView, "tvUnderReview");
            UiUtils.hide(textView);
        }
    }

    /**
     * Dot markers inside the custom tab headers. They stay null until setupTabs inflates the
     * headers, so every use checks for null first. Each setupTabs call replaces them with new
     * views.
     */
    public ImageView intercityDot;
    public ImageView nearbyDot;
    public ImageView confirmedDot;

    /**
     * Copied from the presenter in onViewCreated and read by the adapter and the tab listener. A
     * change only shows up in tabs built by the next setupTabs call.
     */
    public boolean intercityEnabled;
    public boolean nearbyEnabled;
    public boolean showMarketplace;
    /**
     * Kept so that the next setupTabs call can remove the previous listener before adding a new
     * one. Without this, every rebuild would add another listener and the handlers would run
     * several times per event.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private ViewPager.OnPageChangeListener tabPageChangeListener;


    /**
     * Rebuilds the pager with a new TripsPagerAdapter, links the TabLayout to it, swaps both
     * listeners, goes to page 0 and installs the custom tab headers. It is called from
     * updateReviewBanner and onRefreshEvent, so it has to survive repeated calls.
     */
    @SuppressLint("InflateParams")
    public void setupTabs() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager,"childFragmentManager");
        TripsPagerAdapter adapter = new TripsPagerAdapter(childFragmentManager);
        ViewPager viewPager = (com.mivitra.lib.ui.ViewPager) findCachedView(R.id.pager);
        Intrinsics.checkNotNull(viewPager);
        // Keeps up to three pages on each side of the current one, which covers every page the
        // adapter can report (three at most), so changing tabs does not destroy and recreate
        // pages.
        viewPager.setOffscreenPageLimit(3);
        ViewPager viewPager2 = (com.mivitra.lib.ui.ViewPager) findCachedView(R.id.pager);
        Intrinsics.checkNotNull(viewPager2);
        viewPager2.setAdapter(adapter);
        com.mivitra.lib.ui.ViewPager viewPager3 = (com.mivitra.lib.ui.ViewPager) findCachedView(R.id.pager);
        Intrinsics.checkNotNull(viewPager3);
        viewPager3.setAllowSwipe(false);
        TabLayout tabLayout = (TabLayout) findCachedView(R.id.tabLayout);
        Intrinsics.checkNotNull(tabLayout);
        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle. The custom
        // header views set further down take the place of those default labels.
        tabLayout.setupWithViewPager((com.mivitra.lib.ui.ViewPager) findCachedView(R.id.pager));
        TabLayout tabLayout2 = (TabLayout) findCachedView(R.id.tabLayout);
        Intrinsics.checkNotNull(tabLayout2);
        if (tabSelectedListener != null) {
            tabLayout2.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab,"tab");
                // The filter button is toggled only when a nearby page exists: it is visible on
                // position 1 and hidden elsewhere. Without a nearby page its visibility is left
                // unchanged.
                if(nearbyEnabled) {
                    if (tab.getPosition() != 1) {
                        ImageView imageView = (ImageView) findCachedView(R.id.btn_filter);
                        Intrinsics.checkNotNullExpressionValue(imageView, "btn_filter");
                        UiUtils.hide(imageView);
                    }
                    else {
                        ImageView imageView = (ImageView) findCachedView(R.id.btn_filter);
                        Intrinsics.checkNotNullExpressionValue(imageView, "btn_filter");
                        UiUtils.show(imageView);
                    }
                }
                // Gets the fragment at the selected position from the adapter and tells a
                // NearbyTripsFragment that its tab is shown. An IntercityTripsFragment gets no
                // call.
                Fragment f = adapter.getFragment(tab.getPosition());
                if (f instanceof NearbyTripsFragment) {
                    ((NearbyTripsFragment) f).onTabShown();
                }
                else if (f instanceof IntercityTripsFragment) {
                    // the intercity tab needs no refresh
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab,"tab");

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab,"tab");
            }
        };
        tabLayout2.addOnTabSelectedListener(tabSelectedListener);
        ViewPager viewPager4 = (com.mivitra.lib.ui.ViewPager) findCachedView(R.id.pager);
        Intrinsics.checkNotNull(viewPager4);
        if (tabPageChangeListener != null) {
            viewPager4.removeOnPageChangeListener(tabPageChangeListener);
        }
        // Keeps the tab indicator in step with the pager when the page changes from code, for
        // example through setCurrentItem or selectTabByName.
        tabPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener((TabLayout) findCachedView(R.id.tabLayout));
        viewPager4.addOnPageChangeListener(tabPageChangeListener);
        ViewPager viewPager5 = (com.mivitra.lib.ui.ViewPager) findCachedView(R.id.pager);
        Intrinsics.checkNotNull(viewPager5);
        // Every rebuild starts on the confirmed page, whichever tab was selected before.
        viewPager5.setCurrentItem(0);
        // Three separate headers are inflated from one layout, one for each possible tab, so each
        // has its own title and dot. The dot fields are then pointed at these new views.
        View customView = getLayoutInflater().inflate(R.layout.tablayout_custom,null);
        View customView2 = getLayoutInflater().inflate(R.layout.tablayout_custom,null);
        View customView3 = getLayoutInflater().inflate(R.layout.tablayout_custom,null);
        TextView confirmedTitle = customView.findViewById(R.id.tvTitle);
        TextView nearbyTitle = customView2.findViewById(R.id.tvTitle);
        TextView intercityTitle = customView3.findViewById(R.id.tvTitle);

        intercityDot = customView3.findViewById(R.id.imvDot);
        nearbyDot = customView2.findViewById(R.id.imvDot);
        confirmedDot = customView.findViewById(R.id.imvDot);
        // Headers are set only when there is more than one page. With a single page the tab strip
        // is hidden below anyway.
        if(adapter.getCount() > 1) {
            TabLayout.Tab tab = ((TabLayout)findCachedView(R.id.tabLayout)).getTabAt(0);
            Intrinsics.checkNotNullExpressionValue(confirmedTitle,"tvTitleConfirm");
            confirmedTitle.setText(getString(R.string.trips_confirmed));
            MainViewModel viewModel = getPresenter();
            Intrinsics.checkNotNull(viewModel);
            int total = viewModel.getSearchRadius();
            if (tab != null) {
                tab.setCustomView(customView);
            }

            // A positive value from getSearchRadius shows the confirmed dot. Zero or a negative
            // value leaves the dot as the layout inflated it.
            if(total > 0) {
                if (confirmedDot != null) {
                    UiUtils.show(confirmedDot);
                }
            }
            // Tab 1 gets the nearby header when nearby is enabled, otherwise the intercity header
            // when intercity is enabled, otherwise no custom header.
            if(nearbyEnabled) {
                TabLayout.Tab tab2 = ((TabLayout) findCachedView(R.id.tabLayout)).getTabAt(1);
                Intrinsics.checkNotNullExpressionValue(nearbyTitle,"tvTitleNearby");
                nearbyTitle.setText(getString(R.string.trips_nearby));
                if (tab2 != null) {
                    tab2.setCustomView(customView2);
                }
            }
            else  if(intercityEnabled) {
                TabLayout.Tab tab2 = ((TabLayout) findCachedView(R.id.tabLayout)).getTabAt(1);
                Intrinsics.checkNotNullExpressionValue(intercityTitle,"tvTitleIntercity");
                intercityTitle.setText(getString(R.string.book_intercity));
                if (tab2 != null) {
                    tab2.setCustomView(customView3);
                }
            }

            // Tab 2 always gets the intercity header. getTabAt returns null when there are only
            // two tabs, and the header is then not attached.
            TabLayout.Tab tab2 = ((TabLayout)findCachedView(R.id.tabLayout)).getTabAt(2);
            Intrinsics.checkNotNullExpressionValue(intercityTitle,"tvTitleIntercity");
            intercityTitle.setText(getString(R.string.book_intercity));
            if (tab2 != null) {
                tab2.setCustomView(customView3);
            }
        }
        // Example: with nearby off and either the marketplace or intercity flag off, getCount is
        // 1, so only the confirmed page exists and the tab strip is hidden. Two or three pages
        // show it.
        if (adapter.getCount() == 1) {
            TabLayout tabLayout3 = (TabLayout) findCachedView(R.id.tabLayout);
            Intrinsics.checkNotNullExpressionValue(tabLayout3,"tabLayout");
            UiUtils.hide(tabLayout3);
        } else {
            TabLayout tabLayout4 = (TabLayout) findCachedView(R.id.tabLayout);
            Intrinsics.checkNotNullExpressionValue(tabLayout4,"tabLayout");
            UiUtils.show(tabLayout4);
        }
    }

    /**
     * Marks the incoming booking as new and highlighted. It then shows the nearby dot only if the
     * booking's pickup zone, payment keyword and job type all pass the presenter's lists.
     */
    @Subscribe
    public final void onTripHighlightEvent(NewTripEvent event) {
        Intrinsics.checkNotNullParameter(event,"event");
        // These flags are set before any filtering, so they stay set even when the method returns
        // early.
        event.getBook().setNewTips(true);
        event.getBook().setHighLight(true);

        MainViewModel viewModel4 = getPresenter();
        Intrinsics.checkNotNull(viewModel4);
        List<String> zones = viewModel4.getServiceNames();

        MainViewModel viewModel5 = getPresenter();
        Intrinsics.checkNotNull(viewModel5);
        List<ServiceOption> services = viewModel5.getIntercityTrips();
        // Only options whose enable flag is exactly true are kept. A null source list stays null
        // here, and so does the booking list below.
        List<ServiceOption> intercityTrips = null;
        if (services != null) {
            intercityTrips = new ArrayList<ServiceOption>();
            for (ServiceOption it : services) {
                if (Intrinsics.areEqual(it.getEnable(), true)) {
                    intercityTrips.add(it);
                }
            }
        }

        MainViewModel viewModel6 = getPresenter();
        Intrinsics.checkNotNull(viewModel6);
        List<ServiceOption> allBookings = viewModel6.getIntercityBookings();
        List<ServiceOption> bookings = null;
        if (allBookings != null) {
            bookings = new ArrayList<ServiceOption>();
            for (ServiceOption it : allBookings) {
                if (Intrinsics.areEqual(it.getEnable(), true)) {
                    bookings.add(it);
                }
            }
        }

        // A null or empty zone list ends the method here, so no dot can be shown.
        if (zones != null ? (((Collection<?>) zones).isEmpty()) : true) {
            return;
        }

        // The pickup zone id must equal one of the names. A null pickup gives a null id, which
        // matches only a null entry.
        boolean zoneValid = false;
        for (String s : zones) {
            BookingLocation pickup = event.getBook().getPickup();
            if (Intrinsics.areEqual(s, pickup != null ? pickup.getZoneId() : null)) {
                zoneValid = true;
                break;
            }
        }

        // Cash on delivery wins over cash on pickup when both are set. With neither flag, or with
        // no delivery info, no payment keyword is chosen.
        String paysys = "";
        DeliveryTask deliveryInfo = event.getBook().getDeliveryInfo();
        if (deliveryInfo != null && deliveryInfo.getCashOnDelivery()) {
            paysys = "cashOnDelivery";
        } else {
            DeliveryTask deliveryInfo2 = event.getBook().getDeliveryInfo();
            if (deliveryInfo2 != null && deliveryInfo2.getCashOnPickUp()) {
                paysys = "cashOnPickUp";
            }
        }

        boolean paymentValid = true;
        // With no enabled intercity options, the payment check passes. Otherwise the keyword must
        // be one of their texts.
        if (intercityTrips != null ? (((Collection<?>) intercityTrips).isEmpty()): true) {
            paymentValid = true;
        }
        else {
            List<String> tripNames = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(intercityTrips, 10));
            List collection = intercityTrips;
            for (ServiceOption item : (List<ServiceOption>) collection) {
                tripNames.add(item.getText());
            }
            paymentValid = tripNames.contains(paysys);
        }

        // A null booking list leaves allowBooking false, which blocks the dot.
        boolean allowBooking = false;
        if(bookings != null) {
            List<String> serviceNames = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(bookings, 10));
            List collection = bookings;
            for (ServiceOption item : (List<ServiceOption>) collection) {
                serviceNames.add(item.getText());
            }
            allowBooking = serviceNames.contains(event.getBook().getJobType());
        }

        // Example: zones [A], pickup zone A, enabled option texts [cashOnDelivery] with cash on
        // delivery set, and booking texts [parcel] with job type parcel make all three checks
        // true, so the dot is shown. This method never hides it.
        if (zoneValid && paymentValid && Intrinsics.areEqual(allowBooking, true)) {
            ImageView imageView = nearbyDot;
            if (imageView != null) {
                UiUtils.show(imageView);
            }
        }
    }

    /**
     * Checks for null because confirmedDot exists only after setupTabs has run.
     */
    public void hideConfirmedDot() {
        ImageView imageView = confirmedDot;
        if (imageView != null) {
            UiUtils.hide(imageView);
        }
    }

    public void showConfirmedDot() {
        ImageView imageView = confirmedDot;
        if (imageView != null) {
            UiUtils.show(imageView);
        }
    }

    /**
     * Moves to page 0 at once, unlike selectTabByName, which waits a second.
     */
    public void resetToFirstTab() {
        ViewPager viewPager = (com.mivitra.lib.ui.ViewPager) findCachedView(R.id.pager);
        Intrinsics.checkNotNullExpressionValue(viewPager,"pager");
        viewPager.setCurrentItem(0);
    }

    /**
     * Rebuilds the tabs using the flags read in onViewCreated. They are not read again here, so
     * the page set only changes if those fields were changed elsewhere.
     */
    @Subscribe
    public final void onRefreshEvent(RefreshEvent event) {
        Intrinsics.checkNotNullParameter(event,"event");
        MainViewModel viewModel = getPresenter();
        Intrinsics.checkNotNull(viewModel);
        if(viewModel.getFleetSettings() != null){
            MainViewModel viewModel2 = getPresenter();
            Intrinsics.checkNotNull(viewModel2);
            Vehicle beanFleetSetting = viewModel2.getFleetSettings();
            if (beanFleetSetting != null) {
                beanFleetSetting.hashCode();
            }
        }
        setupTabs();
    }

    @Subscribe
    public final void onBadgeCountEvent(BadgeCountEvent event) {
        Intrinsics.checkNotNullParameter(event,"event");
        // Only a zero or negative count hides the confirmed dot. A positive count leaves it as it
        // is.
        if(event.getCount() <= 0){
            hideConfirmedDot();
        }
    }

    /**
     * Selects a page by name one second later, posted on the pager: confirmed is 0, nearby 1 and
     * intercity 2. A null name or any other name does nothing.
     */
    public void selectTabByName(final String tabName){
        ((com.mivitra.lib.ui.ViewPager)findCachedView(R.id.pager)).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The pager is looked up again when the delay ends, because the view may have been
                // destroyed in the meantime.
                if(tabName != null && findCachedView(R.id.pager) != null) {
                    switch(tabName) {
                        case "confirmed":
                            ViewPager viewPager = (com.mivitra.lib.ui.ViewPager) findCachedView(R.id.pager);
                            Intrinsics.checkNotNull(viewPager);
                            viewPager.setCurrentItem(0);
                            break;
                        case "nearby":
                            ViewPager viewPager2 = (com.mivitra.lib.ui.ViewPager) findCachedView(R.id.pager);
                            Intrinsics.checkNotNull(viewPager2);
                            viewPager2.setCurrentItem(1);
                            break;
                        case "intercity":
                            ViewPager viewPager3 = (com.mivitra.lib.ui.ViewPager) findCachedView(R.id.pager);
                            Intrinsics.checkNotNull(viewPager3);
                            viewPager3.setCurrentItem(2);
                            break;
                    }
                }
            }
        }, 1000);
    }

    /**
     * Maps view ids to the views found for them. It is created on first use and cleared in
     * onDestroyView, so views from a destroyed hierarchy are not handed out again.
     */
    public HashMap viewCache32;
    @Override
    public void clearViewCache() {
        HashMap viewCache2 = viewCache32;
        if (viewCache2 != null) {
            viewCache2.clear();
        }
    }
    @Override
    public int getLayoutResId() {
        return R.layout.trips_frag;
    }

    /**
     * Returns the cached view for an id, or else finds it in the current view and caches it.
     * Returns null while the fragment has no view. A lookup that finds nothing stores null, which
     * the next call treats as a miss and tries again.
     */
    public View findCachedView(int id) {
        if(this.viewCache32 == null) {
            this.viewCache32 = new HashMap();
        }
        View result = (View) this.viewCache32.get(id);
        View view;
        if (result == null) {
            view = this.getView();
            if (view == null) {
                return null;
            } else {
                result = view.findViewById(id);
                this.viewCache32.put(id, result);
            }
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is gone makes the next view hierarchy be looked up afresh
        // instead of returning the old views.
        this.clearViewCache();
    }

    /**
     * These static helpers give the inner classes and TripsObserver access to the fragment's
     * tooltip method, dots and flags.
     */
    public static final void showFilterTooltipFor(TripsFragment ns) {
        ns.showFilterTooltip();
    }

    public static final boolean isAutoSwitchEnabled(TripsFragment ns) {
        return ns.autoSwitchEnabled;
    }

    public static final ImageView getIntercityDot(TripsFragment ns) {
        return ns.intercityDot;
    }

    public static final ImageView getNearbyDot(TripsFragment ns) {
        return ns.nearbyDot;
    }

    public static final boolean isShowMarketplace(TripsFragment ns) {
        return ns.showMarketplace;
    }

    public static final boolean isIntercityEnabled(TripsFragment ns) {
        return ns.intercityEnabled;
    }

    public static final boolean isNearbyEnabled(TripsFragment ns) {
        return ns.nearbyEnabled;
    }

    public static final void setAutoSwitchEnabled(TripsFragment ns, boolean l) {
        ns.autoSwitchEnabled = l;
    }


    /**
     * Reads the fragment's flags every time one of its methods runs, so its answers follow the
     * current field values.
     */
    public final class TripsPagerAdapter extends BasePagerAdapter<Fragment> {
        public TripsPagerAdapter(FragmentManager mFragmentManager) {
            super(mFragmentManager);
            Intrinsics.checkNotNullParameter(mFragmentManager, "mFragmentManager");
        }

        /**
         * Position 0 is always MyTripsFragment, and position 2 or above is IntercityTripsFragment.
         * Only position 1 keeps the first choice: NearbyTripsFragment when nearby is enabled,
         * IntercityTripsFragment when marketplace and intercity are both on, and
         * NearbyTripsFragment otherwise.
         */
        @Override
        public Fragment createFragment(int position) {
            Fragment result;
            if(isNearbyEnabled(TripsFragment.this)) {
                result = new NearbyTripsFragment();
            }
            else if (isShowMarketplace(TripsFragment.this) && isIntercityEnabled(TripsFragment.this)) {
                result = new IntercityTripsFragment();
            }
            else {
                result = new NearbyTripsFragment();
            }

            switch(position) {
                case 0:
                    result = new MyTripsFragment();
                    break;
                case 1:
                    break;
                default:
                    result = new IntercityTripsFragment();
            }
            return result;
        }

        /**
         * Counts 1 for confirmed, 1 more when nearby is on, and 1 more when marketplace and
         * intercity are both on. Example: nearby on, marketplace on and intercity off give 2. All
         * three on give 3.
         */
        @Override
        public int getCount() {
            byte netPager = 1;
            if(isNearbyEnabled(TripsFragment.this)) netPager++;
            if(isShowMarketplace(TripsFragment.this) && isIntercityEnabled(TripsFragment.this)) {
                netPager++;
            }
            return netPager;
        }

        /**
         * Titles: position 0 is confirmed and position 2 is intercity; any other position is
         * empty. Position 1 is the nearby title when nearby is on, the intercity title when only
         * intercity is on, and empty otherwise.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String result = "";
            if(isNearbyEnabled(TripsFragment.this)) result = getString(R.string.trips_nearby);
            else if(isIntercityEnabled(TripsFragment.this)) result = getString(R.string.book_intercity);

            return position != 0 ? (position != 1 ? (position != 2 ? "" : getString
                    (R.string.book_intercity)) : result) : getString(R.string.trips_confirmed);
        }
    }

}
