/*
 * Shows one booking offer to a driver and resolves it as accepted, declined, timed out or taken by
 * another driver. onViewCreated loads the booking by bookId from the view model and binds its
 * details. It then starts a countdown over the remaining offer window and initialises the map,
 * whose readiness gates marker drawing. Acceptance goes through acceptBook, and declining goes
 * through allowsBackNavigation. The countdown's onFinish handles timeout, and the shared accepted
 * flag stops it from clearing an accepted offer. LiveData results and bus events then finish the
 * activity or open the bookings screen.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.note.NoteActivity;
import com.mivitra.applecabs.driver.R;
import com.mivitra.lib.ui.TextView;
import com.mivitra.mapprovider.map.QUpMap;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import io.reactivex.disposables.Disposable;

/**
 * Views are reached through findCachedView, which caches each lookup by id until onDestroyView
 * clears the cache.
 */
public final class DispatchFragment extends AppFragment<DispatchViewModel> {
    /**
     * Identifies the booking shown here; getBook, clearBook and the status-3 openBooking path all
     * use it. It stays empty until injected.
     */
    @Inject
    public String bookId = "";

    /**
     * driverMarker is created once and then moved with setPosition; pickupMarker is removed and
     * rebuilt on every updatePickupMarker call.
     */
    public MapMarker<Object> driverMarker;
    public MapMarker<Object> pickupMarker;

    /**
     * Set only in the map's onMapReady callback; until then requestCurrentLocation drops locations
     * instead of drawing markers.
     */
    public boolean mapReady;
    /**
     * Set when the driver accepts or the intent carries the accept extra; the countdown's onFinish
     * returns early when it is true, so an accepted offer is neither cleared nor closed on
     * timeout.
     */
    public boolean accepted;
    /**
     * Copied from the booking in onViewCreated before binding, because bindBookDetails and
     * bindBookViews both branch on it.
     */
    public boolean founderFund;

    /**
     * Assigned in onViewCreated before setupMap; onMapReady reads its peek height for the map's
     * bottom padding.
     */
    public BottomSheetBehavior<?> sheetBehavior;
    /**
     * Kept so onDestroyView can cancel it.
     */
    public CountDownTimer countDownTimer;

    /**
     * Overwritten from the view model's isConnected() in onViewCreated before bindBookViews reads
     * it to choose the amount shown.
     */
    public Boolean showTotalWithoutPromo = Boolean.FALSE;

    @Inject
    public DispatchFragment() {
    }

    /**
     * Moves the driver marker to latLng, creating it on the first call, and then redraws the
     * pickup marker. The pickup bitmap bakes in distance, estimate and address, so it is rebuilt
     * each time and the old marker is removed first to avoid stacked copies.
     */
    public final void updatePickupMarker(LatLng latLng) {
        MapMarker<Object> driverMarker = this.driverMarker;
        if (driverMarker == null)
            createDriverMarker(latLng);
        else if (driverMarker != null)
            driverMarker.setPosition(latLng.latitude, latLng.longitude);

        // When the booking is gone the pickup marker is left alone; getBook has already asked the
        // activity to finish.
        Book book = getBook();
        if (book == null) return;

        BookingLocation pickup = book.getPickup();
        LatLng pickupLatLng = pickup.getLatLng();
        MapMarker<Object> prevMarker = this.pickupMarker;
        if (prevMarker != null)
            prevMarker.remove();

        // The formatted pickup address fills the marker's text row. preMode is passed only for
        // reservations, so the distance-label visibility rule in createMarkerBitmap applies only
        // to them.
        Bitmap pickupIcon = createMarkerBitmap(R.drawable.ic_marker_primary, book.getDistance(), (float) book.getEstimate(), AddressFormatter.format(pickup), book.isReservation() ? book.getPreMode() : null);
        pickupMarker = addMarker(pickupIcon, pickupLatLng);

        // The camera follows the pickup position, not the driver position passed in.
        QUpMap map = (QUpMap) findCachedView(R.id.map);
        map.moveCamera(pickupLatLng, false);
    }

    /**
     * Looks the booking up on each call rather than caching it, so the result tracks the view
     * model's current state. A null result also finishes the activity, so callers only need to
     * return early.
     */
    public final Book getBook() {
        DispatchViewModel presenter = getPresenter();
        Book book = presenter != null ? presenter.findBook(bookId) : null;
        // Close the screen when the booking can't be found
        if (book == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return book;
    }

    /**
     * Adds the marker model to the map and stores the map's returned handle in it via setMarker;
     * later setPosition and remove calls on the model depend on that handle.
     */
    public final MapMarker<Object> addMarker(Bitmap bitmap, LatLng pickup) {
        MapMarker<Object> marker = new MapMarker.Builder<>()
                .setIcon(bitmap)
                .setLatitude(pickup.latitude).setLongitude(pickup.longitude)
                .build();
        marker.setMarker(((QUpMap) findCachedView(R.id.map)).addMarker(marker));
        return marker;
    }

    public final void createDriverMarker(LatLng currentLatLng) {
        // ic_driver is used only when the view model's getRemainingTime() returns 1; null or any
        // other value keeps ic_driver_un.
        int iconLocation = R.drawable.ic_driver_un;
        Integer carMode = getPresenter().getRemainingTime();
        if (carMode != null && carMode == 1) {
            iconLocation = R.drawable.ic_driver;
        }

        // Anchored at its centre so the icon sits on the position.
        driverMarker = new MapMarker.Builder<>()
                .setIcon(iconLocation).setAnchorU(0.5f).setAnchorV(0.5f)
                .setLatitude(currentLatLng.latitude).setLongitude(currentLatLng.longitude).build();
        // Attaching the map's handle lets updatePickupMarker move this marker later instead of
        // creating another.
        Object id = ((QUpMap) findCachedView(R.id.map)).addMarker(driverMarker);
        this.driverMarker.setMarker(id);
    }

    /**
     * A null location or a detached fragment ends the callback with no change. A location arriving
     * before the map is ready is dropped; onMapReady calls this method again once mapReady is set.
     */
    public final void requestCurrentLocation() {
        requestLocation(location -> {
            if (location != null && isAdded()) {
                LatLng driverLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (mapReady)
                    updatePickupMarker(driverLatLng);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Toasts and then finishes the activity; it neither declines nor clears the booking.
     */
    public final void showBookAcceptedByOther() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UiUtils.showToast(activity, R.string.book_accepted_by_other_driver, true);
        }
        Activity activityCopy = getActivity();
        if (activityCopy != null) {
            activityCopy.finish();
        }
    }

    /**
     * Runs for back navigation and for the close and no-thanks buttons. An offer not assigned to
     * this driver is declined with the countdown bar's remaining progress in milliseconds, or null
     * when the bar is absent. Returns true only when handleBookAction has taken over, so the
     * caller skips finishing; returns false when the booking is missing.
     */
    @Override
    public boolean allowsBackNavigation() {
        Book book = getBook();
        if (book == null) return false;

        if (!book.isAssignedJob()) {
            DispatchViewModel presenter = getPresenter();
            if (presenter != null) {
                ProgressBar countTime = (ProgressBar) findCachedView(R.id.countTime);
                presenter.declineBook(book, countTime != null ? Integer.valueOf(countTime.getProgress()) : null);
            }
        }

        return handleBookAction(book);
    }

    /**
     * Used for error code 2: toasts and then finishes.
     */
    public final void showBookDetailChanged() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UiUtils.showToast(activity, R.string.book_detail_changed, true);
        }
        Activity activityCopy = getActivity();
        if (activityCopy != null) {
            activityCopy.finish();
        }
    }

    /**
     * Used for error codes 3 and 4: toasts and then finishes.
     */
    public final void showBookCanceled() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UiUtils.showToast(activity, R.string.book_canceled_or_time_out, true);
        }
        Activity activityCopy = getActivity();
        if (activityCopy != null) {
            activityCopy.finish();
        }
    }

    /**
     * Called for assigned bookings, where declining is not offered.
     */
    public final void hideNoThanks() {
        UiUtils.gone(findCachedView(R.id.tv_no_thanks));
    }

    /**
     * Decides whether an assigned booking needs its own exit path. Status 3 opens the bookings
     * screen, and an assigned reservation shows a message and finishes when it is dismissed. Both
     * cases return true even with no activity attached. Every other booking returns false so the
     * caller continues with its normal handling.
     */
    public final boolean handleBookAction(Book book) {
        if (book.isAssignedJob()) {
            if (book.getStatus() == 3) {
                openBooking(bookId);
                return true;
            }
            if (book.isReservation()) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    UiUtils.showMessageResWithListener(activity, R.string.driver_accept_reservation, () -> {
                        Activity activityCopy = getActivity();
                        if (activityCopy != null) {
                            activityCopy.finish();
                        }
                        return Unit.INSTANCE;
                    });
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dispatch_frag;
    }

    @SuppressLint("DefaultLocale")
    public final void bindBookDetails(Book book) {
        BookingLocation pickup = book.getPickup();

        ((TextView) findCachedView(R.id.tvPickUp)).setText(AddressFormatter.format(pickup));

        // The check that hides the destination depends on pickUpTime. An empty time uses
        // isBookAssignedTo and a non-empty one uses isBookCancelled, both keyed by vehicle type.
        boolean cancelled;
        CharSequence pickUpTime = book.getPickUpTime();
        if ((pickUpTime == null || pickUpTime.length() == 0))
            cancelled = getPresenter().isBookAssignedTo(book.getVehicleType());
        else cancelled = getPresenter().isBookCancelled(book.getVehicleType());

        BookingLocation destination = book.getDestination();
        if (cancelled || destination == null) {
            UiUtils.gone(findCachedView(R.id.tvDestination));
        } else {
            ((TextView) findCachedView(R.id.tvDestination)).setText(AddressFormatter.format(destination));
            // Only the first extra destination is shown, and its presence switches the destination
            // icon to ic_des_2.
            ArrayList<BookingLocation> exDestination = book.getExtraDestination();
            if (exDestination != null && !exDestination.isEmpty()) {
                UiUtils.makeVisible(findCachedView(R.id.tvExtraDestination));
                ((TextView) findCachedView(R.id.tvExtraDestination)).setText(AddressFormatter.format(exDestination.get(0)));
                ((TextView) findCachedView(R.id.tvDestination)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_des_2, 0, 0, 0);
            }
        }

        // Founder-fund bookings replace the promo text with the founder_fund label in the
        // booking_type colour. Other bookings show the promo row, with its layout text, only when
        // a promo value exists.
        if (founderFund) {
            UiUtils.makeVisible(findCachedView(R.id.tvPromo));
            ((TextView) findCachedView(R.id.tvPromo)).setText(getText(R.string.founder_fund));
            ((TextView) findCachedView(R.id.tvPromo)).setTextColor(UiUtils.getColors(getActivity(), R.color.booking_type));
        } else {
            CharSequence promoValue = book.getPromoValue();
            if ((promoValue == null || promoValue.length() == 0)) {
                UiUtils.gone(findCachedView(R.id.tvPromo));
            } else {
                UiUtils.makeVisible(findCachedView(R.id.tvPromo));
            }
        }

        if (book.getShortTrip()) {
            UiUtils.makeVisible(findCachedView(R.id.tvShortTrip));
        } else UiUtils.gone(findCachedView(R.id.tvShortTrip));

        // Both counts must be non-null to fill the pax/luggage row; if either is missing the row
        // is hidden.
        if (book.getPaxNumber() != null && book.getLuggageNumber() != null) {
            ((TextView) findCachedView(R.id.tv_pax_luggage)).setText(getString(R.string.pax_luggage_number, String.valueOf(book.getPaxNumber()), String.valueOf(book.getLuggageNumber())));
        } else UiUtils.gone(findCachedView(R.id.tv_pax_luggage));

        // For super-helper bookings with instructions, the note row shows their content on up to
        // five lines and opens NoteActivity on tap. Without instructions it is reset to a single
        // line and keeps its existing text.
        if (book.getSuperHelper()) {
            BookingInstructions instructions = book.getInstructions();
            if (instructions != null) {
                UiUtils.makeVisible(findCachedView(R.id.tvNote));
                ((TextView) findCachedView(R.id.tvNote)).setSingleLine(false);
                ((TextView) findCachedView(R.id.tvNote)).setMaxLines(5);
                ((TextView) findCachedView(R.id.tvNote)).setHint(getString(R.string.items_to_get));
                ((TextView) findCachedView(R.id.tvNote)).setText(instructions.getContent());
                ((TextView) findCachedView(R.id.tvNote)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_note, 0, R.drawable.ic_detail, 0);

                UiUtils.addOnClick(findCachedView(R.id.tvNote), it -> {
                    startActivity(NoteActivity.Companion.newIntent(getActivity(), instructions));
                    return Unit.INSTANCE;
                });
            } else {
                ((TextView) findCachedView(R.id.tvNote)).setSingleLine(true);
                ((TextView) findCachedView(R.id.tvNote)).setMaxLines(1);
                ((TextView) findCachedView(R.id.tvNote)).setLines(1);
            }
            ((TextView) findCachedView(R.id.tvNote)).invalidate();
        } else {
            ((TextView) findCachedView(R.id.tvNote)).setSingleLine(true);
            ((TextView) findCachedView(R.id.tvNote)).setMaxLines(1);
            ((TextView) findCachedView(R.id.tvNote)).setLines(1);
            ((TextView) findCachedView(R.id.tvNote)).setText(book.getNote());
            // Other bookings show the plain note on one line. A null or empty note hides the row;
            // otherwise tapping the note drawable opens the full note in a titled message.
            CharSequence note = book.getNote();
            if ((note == null || note.length() == 0)) {
                UiUtils.gone(findCachedView(R.id.tvNote));
            } else {
                UiUtils.makeVisible(findCachedView(R.id.tvNote));
                JsonUtils.setDrawableClick(findCachedView(R.id.tvNote), R.drawable.ic_note, () -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String title = getString(R.string.note);
                        String content = book.getNote();
                        UiUtils.showTitledMessage(activity, title, content);
                    }
                    return Unit.INSTANCE;
                });
            }
        }

        // Flight text counts only when hasFlightInfo is true.
        CharSequence airlineAndFlight = book.hasFlightInfo() ? book.getAirlineAndFlight() : null;
        // type 1 maps to meet_greet and type 0 to on_curb; null or any other value leaves
        // typeResId at 0. With both a type and flight text the row reads e.g. "<meet_greet> -
        // AA123". With only one of them the row shows that one, and with neither it is hidden.
        int typeResId = 0;
        Integer type = book.getType();
        if (type != null && type == 1) {
            typeResId = R.string.meet_greet;
        } else if (type != null && type == 0) {
            typeResId = R.string.on_curb;
        }

        if (typeResId != 0) {
            if (airlineAndFlight == null || airlineAndFlight.length() == 0) {
                ((TextView) findCachedView(R.id.tv_flight_info)).setText(getString(typeResId));
            } else {
                String format = String.format("%s - %s",
                        Arrays.copyOf(new Object[]{getString(typeResId), airlineAndFlight}, 2));
                ((TextView) findCachedView(R.id.tv_flight_info)).setText(format);
            }
        } else if (airlineAndFlight == null || airlineAndFlight.length() == 0) {
            UiUtils.gone(findCachedView(R.id.tv_flight_info));
        } else {
            ((TextView) findCachedView(R.id.tv_flight_info)).setText(airlineAndFlight);
        }

        // getPaymentText yields a string resource id for setText(int), where 0 means none. The row
        // is hidden when the id is 0 or when isOnDuty is true.
        int paymentText = book.getPaymentText();
        if (getPresenter().isOnDuty() || paymentText == 0) {
            UiUtils.gone(findCachedView(R.id.tvPaymentMethod));
        } else {
            ((TextView) findCachedView(R.id.tvPaymentMethod)).setText(paymentText);
        }

        bindServices(book);
    }

    /**
     * Fetches a location first so the map can start near the driver; a null location passes null
     * as the start position. Returns early if the fragment is detached by the time the callback
     * runs.
     */
    public final void setupMap() {
        requestLocation(location -> {
            LatLng currentLatLng = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;

            if (!isAdded()) return Unit.INSTANCE;

            ((QUpMap) findCachedView(R.id.map)).initMap(getChildFragmentManager(),
                    getPresenter().isWaitingForPassenger(), currentLatLng, new QUpMap.MapListener() {
                        @Override
                        public void onMapReady() {
                            // Padding keeps map content clear of the header and the bottom sheet.
                            // For example, a status bar of 24 plus a header of 120 gives a top
                            // padding of 144, and the bottom padding is the sheet's peek height.
                            // Any exception here is swallowed so the map is still marked ready.
                            try {
                                int statusHeight = UiUtils.getStatusBarHeight(getResources());
                                int headerHeight = ((ConstraintLayout) findCachedView(R.id.cst_header)).getHeight();
                                int height = statusHeight + headerHeight;

                                int bottomHeight = sheetBehavior.getPeekHeight();

                                ((QUpMap) findCachedView(R.id.map)).setMapPadding(8, height, 8, bottomHeight);
                            } catch (Throwable ignore) {
                            }

                            // Set before requestCurrentLocation so that call's callback passes the
                            // mapReady check.
                            mapReady = true;
                            requestCurrentLocation();
                        }
                    });
            return Unit.INSTANCE;
        });
    }

    /**
     * Binds the remaining header, fare, type, time and passenger views and starts the countdown.
     * It also handles an intent that asks to accept immediately.
     */
    public final void bindBookViews(Book book) {
        bindBookDetails(book);

        ((TextView) findCachedView(R.id.tv_book_id)).setText(bookId);

        if (book.isAssignedJob()) {
            hideNoThanks();
        }

        // Long.parseLong throws NumberFormatException when the interval is null or not numeric.
        String offerIntervalStr = book.getOfferInterval();
        long offerInterval = Long.parseLong(offerIntervalStr);
        long receivedTime = book.getReceivedTime();
        // The countdown covers only what is left of the offer window. An interval of 30000
        // received 5000 ms ago starts at 25000, and a receivedTime of 0 uses the full interval.
        long diff = receivedTime == 0 ? 0 : System.currentTimeMillis() - receivedTime;

        startCountDown((int) (offerInterval - diff));

        ((TextView) findCachedView(R.id.tv_vehicle_type)).setText(book.getVehicleType());

        // This local value comes from isBookAccepted for the vehicle type and is separate from the
        // accepted field.
        boolean accepted = getPresenter().isBookAccepted(book.getVehicleType());

        Double fare = book.getFare();
        if (fare == null) {
            fare = (double) 0;
        }
        // Hidden only when all three hold: the fare is 0 or null, there is no destination, and
        // typeRate is 0. A fare of 0 with a destination still shows 0 when accepted is true.
        boolean hideFare = fare == 0 && book.getDestination() == null && book.getTypeRate() != null && book.getTypeRate() == 0;

        // Founder-fund bookings always show the fare. Otherwise the fare needs isBookAccepted and
        // not hideFare. showTotalWithoutPromo swaps in getTotalWithoutPromo, using 0.0 when that
        // is null.
        if (founderFund) {
            UiUtils.makeVisible(findCachedView(R.id.tv_eta_fare));
            ((TextView) findCachedView(R.id.tv_eta_fare)).setText(CurrencyHelper.INSTANCE.formatCurrency(book.getCurrencyISO(), fare));
        } else if (accepted && !hideFare) {
            if (showTotalWithoutPromo) {
                ((TextView) findCachedView(R.id.tv_eta_fare)).setText(CurrencyHelper.INSTANCE.formatCurrency(book.getCurrencyISO(), book.getTotalWithoutPromo() != null ? book.getTotalWithoutPromo() : 0.0));
            } else {
                ((TextView) findCachedView(R.id.tv_eta_fare)).setText(CurrencyHelper.INSTANCE.formatCurrency(book.getCurrencyISO(), fare));
            }
            UiUtils.makeVisible(findCachedView(R.id.tv_eta_fare));
        } else {
            UiUtils.gone(findCachedView(R.id.tv_eta_fare));
        }

        // typeRate 2 shows the package name and typeRate 3 shows round_trip. Otherwise typeMode 2
        // and 1 give to_airport and from_airport, and any other mode hides the row with empty
        // text.
        Integer typeRate = book.getTypeRate();
        String text;
        if (typeRate != null && typeRate == 2) {
            text = book.getPackageRateName();
        } else if (typeRate != null && typeRate == 3) {
            text = getString(R.string.round_trip);
        } else {
            switch (book.getTypeMode()) {
                case 2:
                    text = getString(R.string.to_airport);
                    break;
                case 1:
                    text = getString(R.string.from_airport);
                    break;
                default:
                    text = "";
                    UiUtils.gone(findCachedView(R.id.tv_type_rate));
                    break;
            }
        }
        ((TextView) findCachedView(R.id.tv_type_rate)).setText(text);

        // A null pickup time shows "now"; otherwise the time is formatted in the pickup's
        // timezone, with the driver-online flag passed to the formatter.
        if (book.getPickUpTime() == null) {
            ((TextView) findCachedView(R.id.tv_pick_time)).setText(R.string.now);
        } else {
            String formatted = DateFormatter.INSTANCE.formatPickUp(book.getPickUpTime(), book.getPickup().getTimezone(), getPresenter().isDriverOnline());
            ((TextView) findCachedView(R.id.tv_pick_time)).setText(formatted);
        }

        CharSequence psgName = book.getPsgName();
        // A null or empty passenger name falls back to the no_name string.
        String splitPsgName = psgName == null || psgName.length() == 0 ? getString(R.string.no_name) : book.getPsgName();
        ((TextView) findCachedView(R.id.tv_psg_name)).setText(splitPsgName);
        // Rank 1 adds the VIP drawable at the end of the name; the drawable is null when there is
        // no context.
        if (book.getRank() == 1) {
            ((TextView) findCachedView(R.id.tv_psg_name)).setCompoundDrawablePadding(8);
            Context context = getContext();
            ((TextView) findCachedView(R.id.tv_psg_name)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    context != null ? UiUtils.getDrawables(context, R.drawable.ic_my_trips_vip) : null, null);
        }

        // pricingType 1 shows the affiliate image, and ride sharing shows the sharing image; other
        // values hide them.
        if (book.getPricingType() == 1) {
            UiUtils.makeVisible(findCachedView(R.id.imgAffiliateRide));
        } else UiUtils.gone(findCachedView(R.id.imgAffiliateRide));

        if (book.isDispatchRideSharing()) {
            UiUtils.makeVisible(findCachedView(R.id.imgSharingRate));
        } else {
            UiUtils.gone(findCachedView(R.id.imgSharingRate));
        }

        // The avatar is loaded from the string formed by prefixing getDriverId() to the avatar
        // path. The view check in onResourceReady covers an image arriving after the view is gone,
        // when findCachedView returns null.
        CharSequence psgAvatar = book.getPsgAvatar();
        if (psgAvatar != null && psgAvatar.length() != 0) {
            Glide.with(this.getActivity())
                    .load(getPresenter().getDriverId() + book.getPsgAvatar())
                    .asBitmap().into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource == null) return;
                            if ((CircleImageView) findCachedView(R.id.imv_avatar) == null) return;
                            ((CircleImageView) findCachedView(R.id.imv_avatar)).setImageBitmap(resource);
                        }
                    });
        }

        // Disposes the offer subscription held by AppNotifier after binding; any failure is
        // ignored so binding continues.
        try {
            Disposable disposable = AppNotifier.Companion.getOfferDisposable();
            if (disposable != null) disposable.dispose();
        } catch (Throwable ignore) {
        }

        // The intent extra "accept" resumes the view model and marks the offer accepted. The
        // acceptance request is sent here only when isJobInProgress is true; onReconnect also
        // calls acceptBook when a reconnect event arrives.
        Activity activity = getActivity();
        if (activity.getIntent().getBooleanExtra("accept", false)) {
            resumePresenter();
            this.accepted = true;
            if (getPresenter().isJobInProgress()) {
                acceptBook();
            }
        }
    }

    /**
     * When handleBookAction takes over, the booking is only marked accepted and acceptJob is not
     * called. Otherwise the view model is resumed and a location fetched. accepted is then set
     * just before acceptJob, which receives the countdown bar's remaining progress or null.
     */
    public final void acceptBook() {
        Book book = getBook();
        if (book == null) return;

        if (handleBookAction(book)) {
            this.accepted = true;
            return;
        }

        resumePresenter();

        requestLocation(location -> {

            if (!isAdded()) return Unit.INSTANCE;

            // Fall back to the booking's location when no location is available
            if (location == null) {
                // Builds a Location from the booking's coordinates so acceptJob always receives a
                // non-null location.
                location = new Location("offered");
                location.setLatitude(book.getLat());
                location.setLongitude(book.getLng());
            }

            this.accepted = true;

            DispatchViewModel presenter = getPresenter();
            if (presenter != null) {
                ProgressBar countTime = (ProgressBar) findCachedView(R.id.countTime);
                presenter.acceptJob(book, location, countTime != null ? Integer.valueOf(countTime.getProgress()) : null);
            }
            return Unit.INSTANCE;
        });
    }

    @Subscribe
    public final void onReconnect(ConnectionEvent event) {
        // Re-sends acceptance after a reconnect when the screen was opened with the "accept"
        // extra; other event types are ignored.
        if ("reconnect".equals(event.getType())) {
            Activity activity = getActivity();
            if (activity.getIntent().getBooleanExtra("accept", false)) {
                acceptBook();
            }
        }
    }

    /**
     * Statuses -2, -1 and 4 show the event's message. Dismissing it finishes the activity only
     * when the updated booking has this screen's bookId. The status 2 posted by confirmBook is
     * outside this set, so that event shows nothing here.
     */
    @Subscribe
    public final void onBookUpdated(BookUpdateEvent event) {
        Book book = event.getBook();
        int status = book.getUpdateStatus();
        if (status == -2 || status == -1 || status == 4) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                UiUtils.showMessageWithListener(activity, book.getMsg(), () -> {
                    if (Objects.equals(book.getBookId(), bookId)) {
                        Activity activityCopy = getActivity();
                        if (activityCopy != null) {
                            activityCopy.finish();
                        }
                    }
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * Reports the received booking to the view model with its source and the current location,
     * which may be null; it is called once, from onViewCreated.
     */
    public final void updateBookLocation(Book book) {
        requestLocation(location -> {
            DispatchViewModel presenter = getPresenter();
            if (presenter != null) {
                presenter.notifyBookReceived(book, book.getBookFrom(), location);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Lists only active services, joined by ", ". For active "Child seat" and "Wi-Fi" and an
     * inactive "Pet", the row reads "Child seat, Wi-Fi". With none active the row is hidden. The
     * click handler gets the unfiltered list and the dialog filters it again.
     */
    public final void bindServices(Book book) {
        List<BookService> services = book.getServices();
        List<String> serviceNames = new ArrayList<>();
        if (services != null && !services.isEmpty()) {
            List<BookService> validServices = new ArrayList<>();
            for (BookService service : services) {
                if (service.getActive()) {
                    validServices.add(service);
                }
            }
            for (BookService service : validServices) {
                serviceNames.add(service.getName());
            }
        }
        if (!serviceNames.isEmpty()) {
            TextView view = (TextView) findCachedView(R.id.tvAddServices);
            if (view != null) {
                UiUtils.makeVisible(view);
            }
            TextView textView = (TextView) findCachedView(R.id.tvAddServices);
            if (textView != null) {
                textView.setText(android.text.TextUtils.join(", ", serviceNames));
            }
        } else {
            TextView view = (TextView) findCachedView(R.id.tvAddServices);
            if (view != null) {
                UiUtils.gone(view);
            }
        }
        UiUtils.addOnClick(findCachedView(R.id.tvAddServices), it -> {
            showServicesDialog(services, book.getCurrencyISO());
            return Unit.INSTANCE;
        });
    }

    /**
     * Does nothing for a null or empty list. If every service is inactive, the dialog still opens
     * with an empty list. Cancel is hidden, so OK is the only button and it just dismisses the
     * dialog.
     */
    @SuppressLint("InflateParams")
    public final void showServicesDialog(List<BookService> services, String currencyISO) {
        if (services != null && !services.isEmpty()) {
            List<BookService> validServices = new ArrayList<>();
            for (BookService service : services) {
                if (service.getActive()) {
                    validServices.add(service);
                }
            }
            FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = UiUtils.getBuilder(activity);
            View view = getLayoutInflater().inflate(R.layout.add_services_dialog, null, false);
            RecyclerView rvAddService = view.findViewById(R.id.rvAddService);
            Button btnOk = view.findViewById(R.id.btnOk);
            Button btnCancel = view.findViewById(R.id.btnCancel);
            UiUtils.gone(btnCancel);
            builder.setView(view);
            if (rvAddService != null) {
                rvAddService.setLayoutManager(new LinearLayoutManager(rvAddService.getContext()));
                rvAddService.setAdapter(new ServiceAdapter(validServices, currencyISO, true));
            }
            AlertDialog dialog = builder.create();
            UiUtils.addOnClick(btnOk, it -> {
                dialog.dismiss();
                return Unit.INSTANCE;
            });
            dialog.show();
        }
    }

    /**
     * time is in milliseconds. The bar's max, progress and secondary progress all start at time,
     * and each 100 ms tick sets progress to the remaining time. Progress therefore drains while
     * the secondary stays full; for 25000 the bar is about half empty after 12.5 s.
     */
    public final void startCountDown(int time) {
        ProgressBar countTime = (ProgressBar) findCachedView(R.id.countTime);
        if (countTime != null) {
            countTime.setMax(time);
        }
        ProgressBar countTimeProgress = (ProgressBar) findCachedView(R.id.countTime);
        if (countTimeProgress != null) {
            countTimeProgress.setProgress(time);
        }
        ProgressBar countTimeSecondary = (ProgressBar) findCachedView(R.id.countTime);
        if (countTimeSecondary != null) {
            countTimeSecondary.setSecondaryProgress(time);
        }
        countDownTimer = new CountDownTimer(time, 100L) {
            @Override
            public void onTick(long l) {
                ProgressBar bar = (ProgressBar) findCachedView(R.id.countTime);
                if (bar != null) {
                    bar.setProgress((int) l);
                }
            }

            @Override
            public void onFinish() {
                // After acceptance nothing happens. Otherwise an unassigned booking is cleared
                // from the view model, and the activity finishes unless handleBookAction has taken
                // over.
                if (DispatchFragment.this.accepted) return;
                Book book = getBook();
                if (book == null) return;
                if (!book.isAssignedJob()) {
                    DispatchViewModel presenter = getPresenter();
                    if (presenter != null) {
                        presenter.clearBook(bookId);
                    }
                }
                if (!handleBookAction(book)) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * Posts BooksOpenEvent on the bus before opening BooksActivity for the id and finishing; does
     * nothing when no activity is attached.
     */
    public final void openBooking(String bookId) {
        Activity activity = getActivity();
        if (activity == null) return;

        getBus().post(new BooksOpenEvent());
        Intent intent = BooksActivity.newIntent(activity, bookId);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Runs for each non-null driver status. It sets update status 2, broadcasts the booking and
     * schedules a reminder using the view model's reminder minutes. It then shows the reservation
     * message and finishes on dismissal.
     */
    public final void confirmBook(int driverStatus) {
        Book book = getBook();
        if (book == null) return;
        book.setUpdateStatus(2);
        getBus().post(new BookUpdateEvent(book));
        NotificationHandler.INSTANCE.scheduleReminder(getActivity(), getPresenter().getReminderMinutes(), book);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            UiUtils.showMessageResWithListener(activity, R.string.driver_accept_reservation, () -> {
                Activity activityCopy = getActivity();
                if (activityCopy != null) {
                    activityCopy.finish();
                }
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Stops the alert sound and vibration, and cancels the timer so onFinish cannot run against a
     * destroyed view. The cache is cleared after super so later lookups find the new view.
     */
    @Override
    public void onDestroyView() {
        RideAlertPlayer.INSTANCE.stopPlayer();
        RideAlertPlayer.INSTANCE.cancelVibration();

        CountDownTimer timer = this.countDownTimer;
        if (timer != null) timer.cancel();

        super.onDestroyView();
        clearViewCache();
    }

    /**
     * The map's attach is suspended before super.onPause and resumed after super.onResume, so it
     * is attached only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        ((QUpMap) findCachedView(R.id.map)).suspendAttach();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((QUpMap) findCachedView(R.id.map)).resumeAttach();
    }

    /**
     * Stops early when the booking is missing. founderFund and showTotalWithoutPromo are set
     * before bindBookViews reads them. sheetBehavior is set before setupMap so onMapReady can read
     * its peek height.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Book book = getBook();
        if (book == null) return;

        try {
            Analytics.getInstance(getActivity()).logEvent("Android - Receive booking");
        } catch (Throwable ignore) {
        }

        showTotalWithoutPromo = getPresenter().isConnected();

        updateBookLocation(book);

        getPresenter().getDriverStatus().observe(this, driverStatus -> {
            if (driverStatus != null)
                confirmBook(driverStatus);
        });

        // A non-empty accepted id opens the bookings screen for that id, which may differ from
        // bookId.
        getPresenter().getAcceptedBookId().observe(this, bookId -> {
            if (bookId == null || bookId.length() == 0) return;
            openBooking(bookId);
        });

        // Any value other than 2, 3 or 4, including null, is handled as the booking having been
        // accepted by another driver.
        getPresenter().getErrorCode().observe(this, errorCode -> {
            if (errorCode != null && errorCode == 2) {
                showBookDetailChanged();
            } else if (errorCode != null && (errorCode == 3 || errorCode == 4)) {
                showBookCanceled();
            } else {
                showBookAcceptedByOther();
            }
        });

        // Closing declines the offer the same way as back navigation, then finishes unless
        // handleBookAction has taken over navigation.
        UiUtils.addOnClick(findCachedView(R.id.imv_close), (view2) -> {
            if (allowsBackNavigation()) return Unit.INSTANCE;
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return Unit.INSTANCE;
        });

        UiUtils.addOnClick(findCachedView(R.id.tv_no_thanks), (view2) -> {
            if (allowsBackNavigation()) return Unit.INSTANCE;
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return Unit.INSTANCE;
        });

        // Tapping the avatar accepts the offer.
        UiUtils.addOnClick(findCachedView(R.id.imv_avatar), (view2) -> {
            acceptBook();
            return Unit.INSTANCE;
        });

        // The sheet starts expanded. The v1 arrow rotates to 180 when expanded and back to 0 when
        // collapsed; other states leave it as is.
        sheetBehavior = BottomSheetBehavior.from(findCachedView(R.id.cst_slide));
        if (sheetBehavior != null)
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        BottomSheetBehavior behavior = sheetBehavior;
        UiUtils.addBottomSheetCallback(behavior, state -> {
            switch (state) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    if (findCachedView(R.id.v1) != null)
                        UiUtils.animateRotation((ImageView) findCachedView(R.id.v1), 180f);
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    if (findCachedView(R.id.v1) != null)
                        UiUtils.animateRotation((ImageView) findCachedView(R.id.v1), 0f);
                    break;
            }
            return Unit.INSTANCE;
        });

        founderFund = book.isFounderFund();
        bindBookViews(book);
        setupMap();

        // Keeps the peek height equal to cst_main's height on every layout of the sheet, so a
        // collapsed sheet still shows that section.
        findCachedView(R.id.cst_slide).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                BottomSheetBehavior behavior = sheetBehavior;
                if (behavior != null)
                    behavior.setPeekHeight(((ConstraintLayout) findCachedView(R.id.cst_main)).getHeight());
            }
        });

        // When isOnTrip is true, a tap_to_accept tooltip is anchored above the countdown bar and
        // built with cancelable set to false.
        if (getPresenter().isOnTrip()) {
            new Tooltip.TooltipBuilder(getContext())
                    .anchor(findCachedView(R.id.countTime))
                    .text(getString(R.string.tap_to_accept))
                    .layout(R.layout.tooltip)
                    .gravity(Gravity.TOP)
                    .color(Color.parseColor("#5891D8"))
                    .arrow(true)
                    .offset(0f)
                    .cancelable(false)
                    .build()
                    .show();
        }
    }

    /**
     * Renders a marker view into a bitmap. The vehicleType argument fills the text row
     * (updatePickupMarker passes the pickup address), and time is the estimate given to
     * formatDuration.
     */
    @SuppressLint("InflateParams")
    public final Bitmap createMarkerBitmap(int iconRes, double distance, float time, String vehicleType, String preBookType) {
        View view = getLayoutInflater().inflate(R.layout.qup_marker_direct, null, false);
        ImageView icon = view.findViewById(R.id.pinView);
        android.widget.TextView tvDistance = view.findViewById(R.id.tv_time_distance);
        android.widget.TextView tvType = view.findViewById(R.id.tv_type);
        tvType.setText(vehicleType);
        String timeHour;
        String currentId = getPresenter().getCurrentBookId();
        // A getCurrentBookId() value of "mi" selects miles, dividing by 1609.344 metres per mile;
        // anything else selects kilometres, dividing by 1000. So 3218.688 becomes 2 mi or 3.218688
        // km before formatDecimal.
        if ("mi".equals(currentId)) {
            timeHour = String.format("%s %s", Arrays.copyOf(new Object[]{CurrencyHelper.INSTANCE.formatDecimal(distance / 1609.344), getString(R.string.mi)}, 2));
        } else {
            timeHour = String.format("%s %s", Arrays.copyOf(new Object[]{CurrencyHelper.INSTANCE.formatDecimal(distance / 1000.0), getString(R.string.km)}, 2));
        }

        String month = DateFormatter.INSTANCE.formatDuration((long) time, 60L, getContext());

        // The label reads "<distance> - <duration>".
        String text = String.format("%s - %s", Arrays.copyOf(new Object[]{timeHour, month}, 2));

        tvDistance.setText(text);
        // preBookType "2" or "0" hides the distance label and any other non-empty value shows it;
        // null or empty leaves the layout's default.
        if (preBookType != null && preBookType.length() != 0) {
            switch (preBookType) {
                case "2":
                case "0":
                    UiUtils.gone(tvDistance);
                    break;
                default:
                    UiUtils.makeVisible(tvDistance);
                    break;
            }
        }

        icon.setImageResource(iconRes);
        // Measuring with UNSPECIFIED gives the view its natural size. It is then laid out at the
        // origin and drawn into a transparent ARGB_8888 bitmap of exactly that size.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        view.layout(0, 0, measuredWidth, measuredHeight);
        Bitmap icon2 = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        icon2.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(icon2);
        view.draw(canvas);
        return icon2;
    }

    // Views looked up by id, kept until the view is destroyed
    public HashMap viewCache;

    /**
     * Empties the cache but keeps the map; findCachedView refills it on demand.
     */
    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null when the fragment has no view, without caching. A lookup that finds nothing is
     * stored as null, and the next call treats that as a miss and looks up again. Cached views
     * stay valid only until clearViewCache runs in onDestroyView.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View findViewById = getView();
            if (findViewById == null) {
                return null;
            }
            view = findViewById.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }
}
