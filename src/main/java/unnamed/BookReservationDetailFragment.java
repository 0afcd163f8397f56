/*
 * Shows one reservation to a driver and lets them act on it. The Book is looked up from the view
 * model by bookId and bound into the layout's views, and pickup, extra-stop and destination
 * markers are drawn on the map. Buttons start the trip, cancel, call, open navigation apps and
 * list add-on services. onViewCreated restores bookId, wires the clicks and observes the view
 * model's LiveData, and each onResume rebinds through bindBook, which finishes by calling
 * bindBookDetails. Event-bus subscribers react to status changes, book updates and a new book id.
 * Layout views are fetched through findViewCached, whose map onDestroyView clears.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.documents.DocumentsActivity;
import com.ralvalix.driver.ui.facemask.FaceMaskActivity;
import com.mivitra.applecabs.driver.R;
import com.mivitra.lib.ui.TextView;
import com.mivitra.mapprovider.map.QUpMap;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;
import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

/**
 * getPresenter() returns the TripDetailViewModel named in the type argument. Every booking lookup
 * in this class goes through it with the current bookId.
 */
public final class BookReservationDetailFragment extends AppFragment<TripDetailViewModel> {
    /**
     * Key passed to getBookingDetails for every lookup. It is replaced from saved state in
     * onViewCreated and by onBookIdChanged, and is saved again in onSaveInstanceState.
     */
    @Inject
    public String bookId;
    /**
     * Number that callPassenger dials. It stays null until bindBook or updatePhones assigns it.
     */
    public String psgPhone;
    /**
     * Set to true only once the map reports ready in observeMyLocation. bindBook redraws the route
     * only while it is true, so binding before the map exists skips drawing.
     */
    public boolean shouldDrawRoute;
    /**
     * Chosen once in onViewCreated from viewModel.isExpired(). Both fare sections use it to pick
     * getTotalWithoutPromo over getFare.
     */
    public boolean showTotalWithoutPromo;
    /**
     * Kept between drawRoute calls so the pickup marker can be moved and the destination markers
     * removed before new ones are added.
     */
    public MapMarker<Object> pickupMarker, destinationMarker, extraDestinationMarker;
    /**
     * Lazily created map from view id to View, filled by findViewCached and emptied by
     * clearViewCache.
     */
    public HashMap viewCache29;

    /**
     * Starts bookId as an empty string, so a lookup made before injection or state restore uses an
     * empty key rather than null.
     */
    @Inject
    public BookReservationDetailFragment() {
        bookId = "";
    }

    /**
     * Confirms with the driver before cancelling. A scheduled booking uses the generic text. A
     * booking without pickup time whose pricing type is not 1 gets the work-on-demand text when
     * isWorkOnDemand() is true. Example: no pickup time, pricing type 0, work-on-demand on gives
     * confirm_cancel_booking_wod. Nothing happens when getBook returns null, which also finishes
     * the activity.
     */
    public final void confirmCancelBooking() {
        Book book = getBook();
        if(book != null) {
            final String msg;
            // A pickup time means a reserved booking, and these get the generic message whatever
            // their pricing type.
            if(book.getPickUpTime() != null) {
                msg = getString(R.string.confirm_cancel_booking);
            } else if(book.getPricingType() != 1) {
                TripDetailViewModel viewModel = getPresenter();
                if(viewModel.isWorkOnDemand()) {
                    msg = getString(R.string.confirm_cancel_booking_wod);
                } else {
                    msg = getString(R.string.confirm_cancel_booking);
                }
            } else {
                msg = getString(R.string.confirm_cancel_booking);
            }
            FragmentActivity activity = getActivity();
            if(activity != null) {
                // Kotlin no-argument callback handed to showConfirmMessage. It holds the book so
                // the cancel request can send that book's pricing type.
                final class CancelBookingDialog extends Lambda implements Function0 {
                    public final Book book;

                    public CancelBookingDialog(Book book) {
                        super(0);
                        this.book = book;
                    }

                    @Override
                    public Object invoke() {
                        run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        // bookId is read from the field when the callback runs, not when the
                        // dialog was built, so the current id is the one sent.
                        getPresenter().cancel(bookId, book.getPricingType());
                    }
                }
                UiUtils.showConfirmMessage(activity, msg, new CancelBookingDialog(book));
            }
        }
    }

    /**
     * When the view model reports the trip as not started, the face-mask screen opens first with
     * request code 105 and the method returns. onActivityResult calls this method again on
     * RESULT_OK. Otherwise the confirmation text depends on the time left until pickup.
     */
    public final void confirmStartTrip() {
        Book book = getBook();
        if(book != null) {
            TripDetailViewModel viewModel = getPresenter();
            if(viewModel.isNotStarted()){
                Intent intent = new Intent(getContext(), FaceMaskActivity.class);
                startActivityForResult(intent, 105);
                return;
            }
            // Milliseconds from now until the parsed pickup time, negative once it has passed.
            // Example: pickup 90 seconds ahead gives 90000, and formatCountdown receives 90
            // seconds.
            final long remain = DateFormatter.INSTANCE.parseDate(book.getPickUpTime()).getTime() - new Date().getTime();
            final String msg;
            // Only a future pickup shows the countdown text; a zero or past value falls back to
            // the plain start message.
            if(remain > 0) {
                Context context = getContext();
                msg = getString(R.string.confirm_till_start_trip, DateFormatter.INSTANCE.formatCountdown(remain/1000, 0, context));
            } else {
                msg = getString(R.string.confirm_start_trip);
            }
            FragmentActivity activity = getActivity();
            if(activity != null) {
                // SaveLocationTask is given this fragment and the book, and runs as the confirm
                // callback of the dialog.
                UiUtils.showConfirmMessage(activity, msg, new SaveLocationTask(this, book));
            }
        }
    }

    @SuppressLint("InflateParams")
    public final void openNavigationDialog() {
        Book book = getBook();
        if(book != null) {
            String latlngString = book.getPickup().getLatLngString();
            View dialogView = getLayoutInflater().inflate(R.layout.navigation_dialog, null);
            Context context = getContext();
            BottomSheetDialog dialog = UiUtils.createDialog(context);
            Button google = dialogView.findViewById(R.id.btnGoogle);
            Button waze = dialogView.findViewById(R.id.btnWaze);
            Button hereMap = dialogView.findViewById(R.id.btnHereMap);
            Button tencent = dialogView.findViewById(R.id.btnTencent);
            Button cancel = dialogView.findViewById(R.id.btnCancel);
            TripDetailViewModel viewModel = getPresenter();
            // Extra text from the view model that two of the four link builders include with the
            // coordinates.
            String customerName = viewModel.getNavigationExtra();
            context = getContext();
            Pair googleLink = UiUtils.openGoogleMap(context, latlngString, customerName);
            context = getContext();
            Pair wazeLink = UiUtils.openWazeMap(context, latlngString);
            context = getContext();
            Pair hereMapLink = UiUtils.openHereMap(context, latlngString);
            context = getContext();
            Pair tencentLink = UiUtils.openTencentMap(context, latlngString, customerName);

            // The first element must be a non-null Boolean, because it is unboxed here to decide
            // visibility.
            if(!(Boolean) googleLink.getFirst()) {
                UiUtils.gone(google);
            }
            if(!(Boolean) wazeLink.getFirst()) {
                UiUtils.gone(waze);
            }
            if(!(Boolean) hereMapLink.getFirst()) {
                UiUtils.gone(hereMap);
            }
            if(!(Boolean) tencentLink.getFirst()) {
                UiUtils.gone(tencent);
            }

            // Click handler that launches the prepared intent and then cancels the sheet, so the
            // sheet closes only after the start request is made.
            final class NavigateGoogleClick extends Lambda implements Function1 {
                public final Pair google;
                public final BottomSheetDialog dialog;

                public NavigateGoogleClick(Pair google, BottomSheetDialog dialog) {
                    super(1);
                    this.google = google;
                    this.dialog = dialog;
                }

                @Override
                public Object invoke(Object view) {
                    invoke((View) view);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    startActivity((Intent) google.getSecond());
                    dialog.cancel();
                }
            }
            // The handler is attached even when the button was hidden above.
            UiUtils.addOnClick(google, new NavigateGoogleClick(googleLink, dialog));

            // Same launch-then-close behaviour as the first handler, for the second app's intent.
            final class NavigateWazeClick extends Lambda implements Function1 {
                public final Pair waze;
                public final BottomSheetDialog dialog;

                public NavigateWazeClick(Pair waze, BottomSheetDialog dialog) {
                    super(1);
                    this.waze = waze;
                    this.dialog = dialog;
                }

                @Override
                public Object invoke(Object view) {
                    invoke((View) view);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    startActivity((Intent) waze.getSecond());
                    dialog.cancel();
                }
            }
            UiUtils.addOnClick(waze, new NavigateWazeClick(wazeLink, dialog));

            // Same launch-then-close behaviour, for the third app's intent.
            final class NavigateHereMapClick extends Lambda implements Function1 {
                public final Pair here;
                public final BottomSheetDialog dialog;

                public NavigateHereMapClick(Pair here, BottomSheetDialog dialog) {
                    super(1);
                    this.here = here;
                    this.dialog = dialog;
                }

                @Override
                public Object invoke(Object view) {
                    invoke((View) view);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    startActivity((Intent) here.getSecond());
                    dialog.cancel();
                }
            }
            UiUtils.addOnClick(hereMap, new NavigateHereMapClick(hereMapLink, dialog));

            // Same launch-then-close behaviour, for the fourth app's intent.
            final class NavigateTencentClick extends Lambda implements Function1 {
                public final Pair tencent;
                public final BottomSheetDialog dialog;

                public NavigateTencentClick(Pair tencent, BottomSheetDialog dialog) {
                    super(1);
                    this.tencent = tencent;
                    this.dialog = dialog;
                }

                @Override
                public Object invoke(Object view) {
                    invoke((View) view);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    startActivity((Intent) tencent.getSecond());
                    dialog.cancel();
                }
            }
            UiUtils.addOnClick(tencent, new NavigateTencentClick(tencentLink, dialog));
            // CancelClickListener is given the sheet so the cancel button can close it without
            // launching anything.
            UiUtils.addOnClick(cancel, new CancelClickListener(dialog));

            // The inflated layout is attached before show so the sheet opens with its buttons
            // already wired.
            dialog.setContentView(dialogView);
            dialog.show();
        }
    }

    /**
     * Fills the expanded part of the sheet: vehicle, passenger, flight, booking type, pickup time,
     * note, counts, addresses, fare, payment, promo, avatar and id. bindBook calls it last. Most
     * views are looked up without null checks, so this expects the fragment's view to exist.
     */
    public final void bindBookDetails(Book book) {
        TripDetailViewModel viewModel = getPresenter();
        // The call-operator button shows when any one of three holds: passenger calls allowed,
        // this isVoipEnabled value, or the book's VoIP check against the view model's config.
        boolean isNotStartedFlag = viewModel.isVoipEnabled();
        //visible call operator
        TextView btnCallOperator = (TextView) findViewCached(R.id.btn_call_operator);
        // findViewCached can return null, so the button is null-checked in both branches.
        if ((viewModel.canCallPassenger() || isNotStartedFlag || book.isShowVoip(viewModel.getVoipConfig())) && btnCallOperator != null) {
            UiUtils.makeVisible(btnCallOperator);
        } else if(btnCallOperator != null){
            UiUtils.gone(btnCallOperator);
        }

        TextView tvVehicleType = (TextView) findViewCached(R.id.tv_vehicle_type);
        tvVehicleType.setText(book.getVehicleType());
        CharSequence tmpName = book.getPsgName();
        // A null or empty passenger name falls back to the no_name string.
        String psgName = (tmpName == null || tmpName.length() == 0) ? getString(R.string.no_name) : book.getPsgName();
        TextView tvPaxName = (TextView) findViewCached(R.id.tvPaxName);
        tvPaxName.setText(psgName);
        // Rank 1 adds a VIP icon at the end of the name with 8 px padding. Other ranks leave the
        // compound drawables untouched.
        if (book.getRank() == 1) {
            tvPaxName.setCompoundDrawablePadding(8);
            Context context = getContext();
            Drawable img = context != null ? UiUtils.getDrawables(context, R.drawable.ic_my_trips_vip) : null;
            tvPaxName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, img, null);
        }

        ImageView imgAffiliateRide = (ImageView) findViewCached(R.id.imgAffiliateRide);
        // Pricing type 1 shows the affiliate icon. confirmCancelBooking treats the same value
        // specially.
        if(book.getPricingType() == 1) {
            UiUtils.makeVisible(imgAffiliateRide);
        } else {
            UiUtils.gone(imgAffiliateRide);
        }

        ImageView imgSharingRate = (ImageView) findViewCached(R.id.imgSharingRate);
        if(book.isDispatchRideSharing()) {
            UiUtils.makeVisible(imgSharingRate);
        } else {
            UiUtils.gone(imgSharingRate);
        }

        // Holds a string resource id, and 0 means no label. Type 1 maps to meet_greet and type 0
        // to on_curb; null or any other type leaves 0.
        int meetOnCurb = 0;
        // Flight text is used only when the book reports flight info.
        String flightNumber = book.hasFlightInfo() ? book.getAirlineAndFlight() : null;
        Integer type = book.getType();
        if (type != null) {
            switch (type) {
                case 1:
                    meetOnCurb = R.string.meet_greet;
                    break;
                case 0:
                    meetOnCurb = R.string.on_curb;
                    break;
            }
        }

        // Example: type 1 with flight text "AB 12" shows "<meet_greet> - AB 12", and type 1
        // without a flight shows only the label. With no label and no flight the row is hidden.
        if (meetOnCurb != 0) {
            TextView tvFlightInfo = (TextView) findViewCached(R.id.tv_flight_info);
            if (flightNumber == null || flightNumber.length() == 0) {
                String tmpString = getString(meetOnCurb);
                tvFlightInfo.setText(tmpString);
            } else {
                String tmpString = String.format("%s - %s", getString(meetOnCurb), flightNumber);
                tvFlightInfo.setText(tmpString);
            }
        } else {
            TextView tvFlightInfo = (TextView) findViewCached(R.id.tv_flight_info);
            if (flightNumber == null || flightNumber.length() == 0) {
                UiUtils.gone(tvFlightInfo);
            } else {
                tvFlightInfo.setText(flightNumber);
            }
        }
        // show the detail icon only when the flight has an ident
        Context context = getContext();
        // The trailing detail icon appears only when the flight has an ident. It also needs a
        // context, or the icon stays null.
        CharSequence tmpCharSeq = book.getIdent();
        Drawable flightDetail = tmpCharSeq == null || tmpCharSeq.length() == 0 ? null :
                                context != null ? UiUtils.getDrawables(context, R.drawable.ic_detail) :
                                null;
        TextView tvFlightInfo = (TextView) findViewCached(R.id.tv_flight_info);
        context = getContext();
        // The leading flight icon is set whenever a context exists, whichever branch above ran.
        Drawable info = context != null ? UiUtils.getDrawables(context, R.drawable.ic_flight_info) :
                                          null;
        tvFlightInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(info, null, flightDetail, null);

        // request the flight status
        TextView flsButton = (TextView) findViewCached(R.id.tv_flight_info);
        // Asks the presenter, over its socket call, for flight status using ident, departure time
        // and flight id. The reply arrives through the getFlightInfo observer in onViewCreated,
        // which opens FlightStatusDialog.
        final class FlightInfoClick extends Lambda implements Function1 {
            public final Book book;

            public FlightInfoClick(Book book) {
                super(1);
                this.book = book;
            }

            @Override
            public Object invoke(Object view) {
                invoke((View) view);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                CharSequence ident = book.getIdent();
                // Ident is checked again at click time, so a book without one sends no request
                // even though the listener is attached.
                if (ident != null && ident.length() != 0) {
                    getPresenter().callSocketFlightInfo(book.getIdent(), book.getDepartureTime(), book.getFaFlightID());
                }
            }
        }
        UiUtils.addOnClick(flsButton, new FlightInfoClick(book));

        // booking type
        String bookingType;
        // Type rate 2 shows the package name and 3 shows round trip. Otherwise type mode 1 shows
        // from-airport, 2 shows to-airport, and anything else hides the label.
        Integer typeRate = book.getTypeRate();
        if (typeRate != null && typeRate == 2) {
            bookingType = book.getPackageRateName();
        } else if (typeRate != null && typeRate == 3) { // ROUND TRIP
            bookingType = getString(R.string.round_trip);
        } else {
            switch (book.getTypeMode()) {
                case 1: { // FROM AIRPORT
                    bookingType = getString(R.string.from_airport);
                    break;
                }
                case 2: { // TO AIRPORT
                    bookingType = getString(R.string.to_airport);
                    break;
                }
                default: {
                    // The label is hidden only in this branch. No branch of this method makes it
                    // visible again.
                    TextView tvTypeRate = (TextView) findViewCached(R.id.tv_type_rate);
                    UiUtils.gone(tvTypeRate);
                    bookingType = "";
                }
            }
        }
        TextView tvTypeRate = (TextView) findViewCached(R.id.tv_type_rate);
        tvTypeRate.setText(bookingType);

        // calendarCurrent gives today and, after the day shift below, tomorrow. calendarPickUp
        // holds the pickup instant.
        Calendar calendarCurrent = Calendar.getInstance();
        Calendar calendarPickUp = Calendar.getInstance();
        CharSequence bookTime = book.getPickUpTime();
        // No pickup time means an immediate booking, shown as the "now" string.
        if (bookTime == null || bookTime.length() == 0) {
            android.widget.TextView tvTime = (android.widget.TextView) findViewCached(R.id.tvTime);
            tvTime.setText(getString(R.string.now));
        } else {
            // The calendar is read in the device's default zone, while the displayed time is
            // formatted in the pickup location's zone.
            calendarPickUp.setTimeInMillis(DateFormatter.INSTANCE.parseDate(book.getPickUpTime()).getTime());
            String pickupTime = DateFormatter.INSTANCE.formatTime(book.getPickUpTime(), book.getPickup().getTimezone(), viewModel.is24HourFormat());
            int currentDay = calendarCurrent.get(Calendar.DAY_OF_MONTH);
            int currentMonth = calendarCurrent.get(Calendar.MONTH);
            // Calendar is lenient here, so setting day+1 rolls over month ends. Example: on Jan 31
            // it becomes Feb 1, which is why the tomorrow check compares against calendarCurrent's
            // month after the shift.
            calendarCurrent.set(Calendar.DAY_OF_MONTH, currentDay + 1);
            int tomorrow = calendarCurrent.get(Calendar.DAY_OF_MONTH);
            android.widget.TextView tvTime = (android.widget.TextView) findViewCached(R.id.tvTime);
            // Today and tomorrow are decided by day of month and month only; the year is not
            // compared.
            if (currentDay == calendarPickUp.get(Calendar.DAY_OF_MONTH)
                    && currentMonth == calendarPickUp.get(Calendar.MONTH)) { //TODAY
                tvTime.setText(getString(R.string.pick_up_today, pickupTime));
            } else if (tomorrow == calendarPickUp.get(Calendar.DAY_OF_MONTH)
                    && calendarCurrent.get(Calendar.MONTH) == calendarPickUp.get(Calendar.MONTH)) { //TOMORROW
                tvTime.setText(getString(R.string.pick_up_tomorrow, pickupTime));
            } else {
                tvTime.setText(pickupTime);
            }
        }

        // Text is set before visibility, so a note that becomes empty also clears the old text.
        android.widget.TextView tvNote = (android.widget.TextView) findViewCached(R.id.tvNote);
        tvNote.setText(book.getNote());
        CharSequence tmpNote = book.getNote();
        if (tmpNote == null || tmpNote.length() == 0) {
            android.widget.TextView tvNoteGone = (android.widget.TextView) findViewCached(R.id.tvNote);
            UiUtils.gone(tvNoteGone);
        } else {
            android.widget.TextView tvNoteMakeVisible = (android.widget.TextView) findViewCached(R.id.tvNote);
            UiUtils.makeVisible(tvNoteMakeVisible);
            final class NoteDialogClickAlt extends Lambda implements Function0 {
                public final Book book;

                public NoteDialogClickAlt(Book book) {
                    super(0);
                    this.book = book;
                }

                @Override
                public Object invoke() {
                    run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String title = getString(R.string.note);
                        UiUtils.showTitledMessage(activity, title, book.getNote());
                    }
                }
            }
            // Attaches the note icon, and the callback opens the full note in a titled message.
            JsonUtils.setDrawableClick(tvNoteMakeVisible, R.drawable.ic_note,
                    new NoteDialogClickAlt(book));
        }

        // The combined row is hidden only when both counts are missing. Each count is handled
        // separately below.
        if (book.getPaxNumber() == null && book.getLuggageNumber() == null) {
            View viewPersonLuggage = findViewCached(R.id.viewPersonLuggage);
            UiUtils.gone(viewPersonLuggage);
        }

        if (book.getPaxNumber() == null) {
            TextView tvPerson = (TextView) findViewCached(R.id.tvPerson);
            UiUtils.gone(tvPerson);
        } else {
            TextView tvPerson = (TextView) findViewCached(R.id.tvPerson);
            tvPerson.setText(String.valueOf(book.getPaxNumber()));
        }

        if (book.getLuggageNumber() == null) {
            TextView tvLuggage = (TextView) findViewCached(R.id.tvLuggage);
            UiUtils.gone(tvLuggage);
        } else {
            TextView tvLuggage = (TextView) findViewCached(R.id.tvLuggage);
            tvLuggage.setText(String.valueOf(book.getLuggageNumber()));
        }

        BookingLocation pickupLocation = book.getPickup();
        // Format value from the view model that shortAddress and subAddress take.
        int waitingMinutes = viewModel.getAddressFormat();
        // With structured address details the pickup shows as short plus sub lines. Without them
        // the full address goes in the main line and the sub line is hidden.
        if(pickupLocation.getAddressDetails() != null) {
            TextView tvPickup = (TextView) findViewCached(R.id.tvPickup);
            tvPickup.setText(pickupLocation.shortAddress(waitingMinutes));

            TextView tvPickupSub = (TextView) findViewCached(R.id.tvPickupSub);
            tvPickupSub.setText(pickupLocation.subAddress(waitingMinutes));
        } else {
            TextView tvPickupSub = (TextView) findViewCached(R.id.tvPickupSub);
            UiUtils.gone(tvPickupSub);
            TextView tvPickup = (TextView) findViewCached(R.id.tvPickup);
            tvPickup.setText(pickupLocation.getAddress());
        }

        BookingLocation destination = book.getDestination();
        // The destination block runs only for a non-empty destination address. Otherwise none of
        // these views are touched here.
        if (destination != null && destination.getAddress() != null && destination.getAddress().length() != 0){
            TextView tvDestination = (TextView) findViewCached(R.id.tvDestination);
            UiUtils.makeVisible(tvDestination);
            TextView imvDes = (TextView) findViewCached(R.id.imvDes);
            UiUtils.makeVisible(imvDes);
            FragmentActivity activity = getActivity();
            // Numbered circle "2" assumes an extra stop comes first. The else branch below resets
            // it when there is none.
            imvDes.setBackground(activity != null ? UiUtils.getDrawables(activity, R.drawable.circle_destination) : null);
            imvDes.setText("2");

            if(destination.getAddressDetails() != null) {
                TextView tvDestinationInfo = (TextView) findViewCached(R.id.tvDestinationInfo);
                tvDestinationInfo.setText(destination.shortAddress(waitingMinutes));
                String desSub;
                desSub = destination.subAddress(waitingMinutes);
                // The sub line is shown only when non-empty. An empty value leaves its earlier
                // visibility as it was.
                if(desSub != null && desSub.length() != 0) {
                    TextView tvDestinationSub = (TextView) findViewCached(R.id.tvDestinationSub);
                    UiUtils.makeVisible(tvDestinationSub);
                    tvDestinationSub.setText(desSub);
                }
            } else {
                TextView tvDestinationSub = (TextView) findViewCached(R.id.tvDestinationSub);
                UiUtils.gone(tvDestinationSub);
                TextView tvDestinationInfo = (TextView) findViewCached(R.id.tvDestinationInfo);
                tvDestinationInfo.setText(destination.getAddress());
            }

            // Only the first extra destination is shown, even when the list holds more.
            ArrayList<BookingLocation> exDestinations = book.getExtraDestination();
            if (exDestinations != null && !exDestinations.isEmpty()) {
                TextView tvExDestinationInfo = (TextView) findViewCached(R.id.tvExDestinationInfo);
                UiUtils.makeVisible(tvExDestinationInfo);
                TextView imvExDes = (TextView) findViewCached(R.id.imvExDes);
                UiUtils.makeVisible(imvExDes);
                BookingLocation exDestination = exDestinations.get(0);
                if(exDestination.getAddressDetails() != null) {
                    TextView tvExDestinationInfoTV = (TextView) findViewCached(R.id.tvExDestinationInfo);
                    tvExDestinationInfoTV.setText(exDestination.shortAddress(waitingMinutes));

                    TextView tvExDestinationSub = (TextView) findViewCached(R.id.tvExDestinationSub);

                    tvExDestinationSub.setText(exDestination.subAddress(waitingMinutes));
                } else {
                    TextView tvExDestinationSub = (TextView) findViewCached(R.id.tvExDestinationSub);
                    UiUtils.gone(tvExDestinationSub);

                    TextView tvExDestinationInfoTV = (TextView) findViewCached(R.id.tvExDestinationInfo);
                    tvExDestinationInfoTV.setText(exDestination.getAddress());
                }
            } else {
                // With no extra stop, the plain destination icon replaces the numbered circle and
                // the number text is cleared.
                TextView imvDestination = (TextView) findViewCached(R.id.imvDes);
                FragmentActivity hostActivity = getActivity();
                imvDestination.setBackground(hostActivity != null ? UiUtils.getDrawables(hostActivity, R.drawable.ic_des) : null);
                TextView imvDestinationError = (TextView) findViewCached(R.id.imvDes);
                imvDestinationError.setText("");
            }
        }

        // Total without promo or the regular fare, chosen by the flag set in onViewCreated.
        Double fare = showTotalWithoutPromo ? book.getTotalWithoutPromo() : book.getFare();
        boolean founderFund = book.isFounderFund();
        boolean defaultDestinationsCheck = viewModel.isFavorite(book.getVehicleType());
        boolean defaultFare;
        // defaultFare true means no estimate is worth showing. Example: fare 0.0 with no
        // destination gives true. Fare 25.0 with a destination whose formatted address is empty
        // and type rate null (read as 0) also gives true. Fare 25.0 with a formatted destination
        // gives false.
        if(!(fare != null && fare == 0.0) || book.getDestination() != null){
            BookingLocation bookDestination = book.getDestination();
            CharSequence destinationAddress = bookDestination != null ? AddressFormatter.format(bookDestination) : null;
            if((destinationAddress == null || destinationAddress.length() == 0) && (book.getTypeRate() != null ? book.getTypeRate() : 0) == 0){
                defaultFare = true;
            } else {
                defaultFare = false;
            }
        } else {
            defaultFare = true;
        }

        // Founder fund shows the regular fare regardless of the promo flag, with null read as 0.0.
        // Otherwise the fare appears only when isFavorite is true for the vehicle type and
        // defaultFare is false.
        if(founderFund) {
            android.widget.TextView tvFare = (android.widget.TextView) findViewCached(R.id.tvFare);
            tvFare.setText(CurrencyHelper.INSTANCE.formatCurrency(book.getCurrencyISO(), book.getFare() != null ? book.getFare() : 0.0));
            android.widget.TextView tvFareMakeVisible = (android.widget.TextView) findViewCached(R.id.tvFare);
            UiUtils.makeVisible(tvFareMakeVisible);
        } else if(defaultDestinationsCheck && !defaultFare) {
            android.widget.TextView tvFare = (android.widget.TextView) findViewCached(R.id.tvFare);
            tvFare.setText(CurrencyHelper.INSTANCE.formatCurrency(book.getCurrencyISO(), fare != null ? fare : 0.0));
            android.widget.TextView tvFareMakeVisible = (android.widget.TextView) findViewCached(R.id.tvFare);
            UiUtils.makeVisible(tvFareMakeVisible);
        } else {
            android.widget.TextView tvFareGone = (android.widget.TextView) findViewCached(R.id.tvFare);
            UiUtils.gone(tvFareGone);
        }

        // getPaymentText is a string resource id. 0, or a logged-out state, hides the tag.
        int paymentText = book.getPaymentText();
        if(viewModel.isLoggedOut() || paymentText == 0) {
            android.widget.TextView tvPaymentMethod = (android.widget.TextView) findViewCached(R.id.tvPaymentMethod);
            UiUtils.gone(tvPaymentMethod);
        } else {
            android.widget.TextView tvPaymentMethod = (android.widget.TextView) findViewCached(R.id.tvPaymentMethod);
            tvPaymentMethod.setText(paymentText);
            FragmentActivity activity = getActivity();
            // The background tag marks offline versus online payment.
            if (book.isOfflinePayment()) {
                tvPaymentMethod = (android.widget.TextView) findViewCached(R.id.tvPaymentMethod);
                tvPaymentMethod.setBackground(activity != null ? UiUtils.getDrawables(activity, R.drawable.bg_tag_offline) : null);
            } else {
                tvPaymentMethod = (android.widget.TextView) findViewCached(R.id.tvPaymentMethod);
                tvPaymentMethod.setBackground(activity != null ? UiUtils.getDrawables(activity, R.drawable.bg_tag_online) : null);
            }
        }

        // Founder fund forces the promo line to the founder_fund text, whatever promo value the
        // book has.
        if(founderFund) {
            TextView tvPromo = (TextView) findViewCached(R.id.tvPromo);
            UiUtils.makeVisible(tvPromo);
            tvPromo.setText(getString(R.string.founder_fund));

            AppCompatImageView imvDetailFounderFund2 = (AppCompatImageView) findViewCached(R.id.imvDetailFounderFund2);
            // Opens the fixed VIEW URI only when the presenter's getDropoffAddress is non-empty.
            // Otherwise the click does nothing.
            final class FounderFundClickAlt extends Lambda implements Function1 {
                public FounderFundClickAlt() {
                    super(1);
                }

                @Override
                public Object invoke(Object view) {
                    invoke((View) view);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    CharSequence link = getPresenter().getDropoffAddress();
                    if (link != null && link.length() != 0) {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse("com.mivitra.applecabs.driver.founder:"));
                        startActivity(intent);
                    }
                }
            }
            UiUtils.addOnClick(imvDetailFounderFund2, new FounderFundClickAlt());
        } else {
            // Without founder fund, visibility follows whether a promo value exists. This branch
            // sets no text.
            CharSequence tmpsq = book.getPromoValue();
            // tvPromo
            if (tmpsq == null || tmpsq.length() == 0) {
                TextView tvPromo = (TextView) findViewCached(R.id.tvPromo);
                UiUtils.gone(tvPromo);
            } else {
                TextView tvPromo = (TextView) findViewCached(R.id.tvPromo);
                UiUtils.makeVisible(tvPromo);
            }
        }

        // check [tvFare, tvPaymentMethod and tvPromo] show or hide
        android.widget.TextView tvFareInfo = (android.widget.TextView) findViewCached(R.id.tvFare);
        android.widget.TextView tvPaymentMethodInfo = (android.widget.TextView) findViewCached(R.id.tvPaymentMethod);
        TextView tvPromoInfo = (TextView) findViewCached(R.id.tvPromo);
        // When fare, payment and promo are all gone, their container is hidden as well. Nothing in
        // this method shows it again.
        if(tvFareInfo.getVisibility() == View.GONE
           && tvPaymentMethodInfo.getVisibility() == View.GONE
           && tvPromoInfo.getVisibility() == View.GONE) {
            ConstraintLayout constraintLayout2 = (ConstraintLayout) findViewCached(R.id.viewPaymentInfo);
            UiUtils.gone(constraintLayout2);
        }

        CharSequence psgAvatar = book.getPsgAvatar();
        // The avatar loads only for a non-empty path. Glide decodes it as a Bitmap into a
        // SimpleTarget.
        if(psgAvatar != null && psgAvatar.length() != 0) {
            com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(getActivity());
            String url;
            // The server prefix and avatar path are joined directly with no separator added, so
            // the path must fit the prefix as given.
            url = viewModel.getImageServer() + book.getPsgAvatar();
            requestManager.load(url).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    // A null bitmap leaves the current avatar in place.
                    if (resource == null) {
                        // get preview failed
                        return;
                    }
                    CircleImageView tmp = (CircleImageView) findViewCached(R.id.imvAvatar);
                    // The lookup returns null once the fragment's view is gone, so a late load
                    // does nothing.
                    if(tmp == null) {
                        return;
                    }
                    CircleImageView imvAvatar = (CircleImageView) findViewCached(R.id.imvAvatar);
                    imvAvatar.setImageBitmap(resource);
                }
            });
        }

        // book ID
        android.widget.TextView tvBookId = (android.widget.TextView) findViewCached(R.id.tvBookId);
        // The id label is built from the field, not from the book, so it reflects any id set by
        // onBookIdChanged.
        tvBookId.setText("#"+bookId);
    }

    /**
     * Shows a reminder to collect money only when three things hold: the view model enables the
     * note, payment type is 13 (null is read as 0), and the remaining amount is above zero.
     * Example: remaining 12.5 is formatted in the book's currency and inserted into
     * remind_collect_money; a remaining 0 hides the note.
     */
    public final void updateRemainingBalance(Book book) {
        TripDetailViewModel viewModel = getPresenter();
        boolean notePaymentCollect = viewModel.isNotePaymentCollect();
        int paymentType = book.getPaymentType() != null ? book.getPaymentType() : 0;
        if(notePaymentCollect && paymentType == 13 && book.getRemainingAmount() > 0) {
            String remainingString = CurrencyHelper.INSTANCE.formatCurrency(book.getCurrencyISO(), book.getRemainingAmount());
            TextView tvNoteBalance = (TextView) findViewCached(R.id.tvNoteBalance);
            tvNoteBalance.setText(getString(R.string.remind_collect_money, remainingString));
            UiUtils.makeVisible(tvNoteBalance);
        } else {
            TextView tvNoteBalance = (TextView) findViewCached(R.id.tvNoteBalance);
            UiUtils.gone(tvNoteBalance);
        }
    }

    /**
     * When passenger calls are allowed, it dials psgPhone directly unless the book's VoIP check
     * passes, in which case the call-option chooser opens with the VoIP account and bookId.
     * Without permission it falls through to callPassengerOrSupport.
     */
    public final void callPassenger() {
        TripDetailViewModel viewModel = getPresenter();
        if(viewModel.canCallPassenger()) {
            Book book = getBook();
            if(book != null) {
                if (!book.isShowVoip(viewModel.getVoipConfig())) {
                    dialPhone(psgPhone);
                } else {
                    showCallOption(book.getVoipAccount(), psgPhone, book.getPsgName(), viewModel.isVoipEnabled(), bookId);
                }
            }
        } else {
            callPassengerOrSupport();
        }
    }

    /**
     * Toast shown for status return code 2, without finishing the screen.
     */
    public final void showHasOtherJobError() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            UiUtils.showToastRes(activity, R.string.error_has_other_job, false);
        }
    }

    /**
     * Posts RefreshEvent on the bus and calls openBookDetails before switching screens. It then
     * opens the bookings screen for this id and finishes the host. Nothing happens once the
     * fragment is detached.
     */
    public final void goToBooks() {
        Activity context = getActivity();
        if(context != null) {
            getBus().post(new RefreshEvent());
            openBookDetails(bookId);
            BooksActivity.Companion companion = BooksActivity.Companion;
            Intent intent = companion.newIntent(context, bookId, null, null);
            context.startActivity(intent);
            context.finish();
        }
    }

    /**
     * Toasts and then finishes. The activity is fetched again before finishing, and each step is
     * skipped when detached.
     */
    public final void showCancelledAndFinish() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            UiUtils.showToastRes(activity, R.string.error_cancel_job, false);
        }
        activity = getActivity();
        if(activity != null) {
            activity.finish();
        }
    }

    public final void showDriverBookOffError() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            UiUtils.showToastRes(activity, R.string.error_driver_is_book_off, false);
        }
    }

    /**
     * Hides the recenter button and moves the camera to pickup. The pickup marker is reused, while
     * destination markers are removed and re-added. When the straight-line distance from pickup to
     * final destination exceeds 200 metres, the camera fits bounds that cover every point;
     * otherwise it stays centered on pickup. Example: a destination 150 m away keeps the
     * pickup-centered view.
     */
    public final void drawRoute() {
        Book book = getBook();
        if(book != null && book.getPickup() != null) {
            FloatingActionButton btnLocation = (FloatingActionButton) findViewCached(R.id.btn_location);
            UiUtils.gone(btnLocation);
            LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
            LatLng startLatLng = book.getPickup().getLatLng();
            QUpMap map = (QUpMap) findViewCached(R.id.map);
            map.moveCamera(startLatLng, false);
            latLngBounds.include(startLatLng);
            // An existing pickup marker is moved rather than recreated, so repeated calls keep one
            // pickup marker.
            if (pickupMarker != null) {
                MapMarker<Object> tmp1 = pickupMarker;
                if (tmp1 != null) {
                    tmp1.setPosition(startLatLng.latitude, startLatLng.longitude);
                }
            } else {
                Bitmap pickupBitmap = loadMarkerBitmap(R.drawable.ic_marker_primary, null);
                pickupMarker = addMarker(pickupBitmap, startLatLng);
            }

            if (book.getDestination() != null) {
                LatLng endLatLng = book.getDestination().getLatLng();
                latLngBounds.include(endLatLng);
                // The old destination marker is removed first so each redraw does not add another
                // one.
                MapMarker<Object> tmpd = destinationMarker;
                if (tmpd != null) {
                    MapMarker<Object> tmp = destinationMarker;
                    if (tmp != null) {
                        tmp.remove();
                    }
                }

                ArrayList<BookingLocation> exDestination = book.getExtraDestination();
                if (exDestination != null && !exDestination.isEmpty()) {
                    LatLng ex1Latlng = exDestination.get(0).getLatLng();
                    latLngBounds.include(ex1Latlng);

                    tmpd = extraDestinationMarker;
                    if (tmpd != null) {
                        MapMarker<Object> tmp = extraDestinationMarker;
                        if (tmp != null) {
                            tmp.remove();
                        }
                    }

                    // The extra stop is drawn with number 1 and the final destination with number
                    // 2, matching the circles in bindBookDetails.
                    Bitmap bitmapEx = loadMarkerBitmap(R.drawable.ic_marker_red_number, 1);
                    extraDestinationMarker = addMarker(bitmapEx, ex1Latlng);

                    Bitmap bitmapEnd = loadMarkerBitmap(R.drawable.ic_marker_red_number, 2);
                    destinationMarker = addMarker(bitmapEnd, endLatLng);
                } else {
                    // With no extra stop, a plain red marker without a number is used.
                    Bitmap desBitmap = loadMarkerBitmap(R.drawable.ic_marker_red, null);
                    destinationMarker = addMarker(desBitmap, endLatLng);
                }
                // Location.distanceBetween writes the result in metres into element 0. Only pickup
                // and final destination are measured; the extra stop does not count toward the 200
                // m threshold.
                float[] distance = new float[1];
                Location.distanceBetween(startLatLng.latitude, startLatLng.longitude, endLatLng.latitude, endLatLng.longitude, distance);
                if (distance[0] > 200) {
                    LatLngBounds bounds = latLngBounds.build();
                    map.fitBounds(bounds);
                }
            }
        }
    }

    /**
     * A null argument means no minimum is known and gives the plain message. Otherwise the minute
     * count is cut to int and formatted into the early-start message.
     */
    public final void showStartTripError(Long minStartReservation) {
        String msg = minStartReservation != null ?
                getString(R.string.error_not_allow_start_trip_early, DateFormatter.INSTANCE.formatMinutes((int) minStartReservation.longValue(), getContext())) :
                getString(R.string.error_not_allow_start_trip);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            UiUtils.showMessageText(activity, msg);
        }
    }

    /**
     * Converts a vector drawable into a marker bitmap. stringId is passed through as the number
     * label, and null gives a plain marker.
     */
    public final Bitmap loadMarkerBitmap(int markerId, Integer stringId) {
        Context context = getContext();
        return UiUtils.getBitmapFromVectorDrawable(context, markerId, stringId);
    }

    /**
     * psgPhone starts as the book's passenger phone. It is replaced by viewModel.getTripId() only
     * when the list is non-empty and its first entry is non-empty.
     */
    public final void updatePhones(ArrayList<String> phones) {
        // getBook finishes the activity when the book is missing. psgPhone then keeps whatever
        // value it had.
        Book book = getBook();
        if(book != null) {
            psgPhone = book.getPsgPhone();
            if(!phones.isEmpty()) {
                String phone = phones.get(0);
                if (phone.length() > 0) {
                    TripDetailViewModel viewModel = getPresenter();
                    psgPhone = viewModel.getTripId();
                }
            }
        }
    }

    /**
     * Static forwarders to instance methods, called from the click classes, observers and bus
     * callbacks.
     */
    public static final void onMinStartReservation(BookReservationDetailFragment receiver, Long time) {
        receiver.showStartTripError(time);
    }

    public static final void onCancelJobError(BookReservationDetailFragment receiver) {
        receiver.showCancelledAndFinish();
    }

    public static final void onDriverBookOff(BookReservationDetailFragment receiver) {
        receiver.showDriverBookOffError();
    }

    public static final void onGoToBooks(BookReservationDetailFragment receiver) {
        receiver.goToBooks();
    }

    public static final void onHasOtherJob(BookReservationDetailFragment receiver) {
        receiver.showHasOtherJobError();
    }

    public static final void onPhonesChanged(BookReservationDetailFragment receiver, ArrayList<String> phones) {
        receiver.updatePhones(phones);
    }

    public static final void onLocationRequested(BookReservationDetailFragment receiver) {
        receiver.observeMyLocation();
    }

    public static final void onCallOperatorClicked(BookReservationDetailFragment receiver) {
        receiver.callPassenger();
    }

    public static final void onContinueRide(BookReservationDetailFragment receiver) {
        receiver.callPassengerOrSupport();
    }

    public static final void onStartTripClicked(BookReservationDetailFragment receiver) {
        receiver.confirmStartTrip();
    }

    public static final void onNavigationClicked(BookReservationDetailFragment receiver) {
        receiver.openNavigationDialog();
    }

    public static final void onLocationClicked(BookReservationDetailFragment receiver) {
        receiver.drawRoute();
    }

    /**
     * Sets the flag that bindBook reads to decide whether to redraw the route.
     */
    public static final void setFollowingLocation(BookReservationDetailFragment receiver, boolean isFollowing) {
        receiver.shouldDrawRoute = isFollowing;
    }

    public static final void onCancelClicked(BookReservationDetailFragment receiver) {
        receiver.confirmCancelBooking();
    }

    public static final void showServicesFromClick(BookReservationDetailFragment receiver, List<BookService> services, String currencyISO) {
        receiver.showServicesDialog(services, currencyISO);
    }

    /**
     * Default-argument helper: when bit value 2 is set in i, the number is dropped and null is
     * passed. Example: i = 2 gives a plain marker, and i = 0 keeps scope.
     */
    public static final Bitmap markerBitmap(BookReservationDetailFragment receiver, int id, Integer scope, int i, Object obj) {
        return receiver.loadMarkerBitmap(id, (i & 2) != 0 ? null : scope);
    }

    /**
     * Requests one location and builds the map around it, or around null when none arrives. When
     * the map is ready it enables route following and draws the route. Any gesture shows the
     * recenter button that drawRoute hides.
     */
    public final void observeMyLocation() {
        final class MyLocationResult extends Lambda implements Function1 {
            public MyLocationResult() {
                super(1);
            }

            @Override
            public Object invoke(Object location) {
                invoke((Location) location);
                return Unit.INSTANCE;
            }

            public final void invoke(Location location) {
                LatLng tmp = null;
                // A null location leaves tmp null, so initMap gets no starting position.
                if(location != null) {
                    tmp = new LatLng(location.getLatitude(), location.getLongitude());
                }
                // The callback can arrive after the fragment is detached. Map setup is then
                // skipped.
                if(!isAdded()) {
                    return;
                }
                QUpMap map = (QUpMap) findViewCached(R.id.map);
                FragmentManager fragmentManager = getChildFragmentManager();
                TripDetailViewModel viewModel = getPresenter();
                // The child fragment manager hosts the map. isRatingPending is passed as the
                // second argument as given.
                map.initMap(fragmentManager, viewModel.isRatingPending(), tmp, new QUpMap.MapListener() {
                    @Override
                    public void onMapReady() {
                        // The flag is set before drawing so later bindBook calls keep redrawing
                        // the route.
                        setFollowingLocation(BookReservationDetailFragment.this, true);
                        onLocationClicked(BookReservationDetailFragment.this);
                    }

                    @Override
                    public void onGestureChanged(boolean state) {
                        // After a gesture the user can recenter; drawRoute hides the button again.
                        FloatingActionButton btnLocation = (FloatingActionButton) findViewCached(R.id.btn_location);
                        UiUtils.makeVisible(btnLocation);
                    }
                });
            }
        }
        requestLocation(new MyLocationResult());
    }

    @SuppressLint("InflateParams")
    public final void showServicesDialog(List<BookService> servicesModelList, String paymentCurrencyISO) {
        if(servicesModelList != null && !servicesModelList.isEmpty()){
            List<BookService> bookServices = new ArrayList<>();
            for(BookService bookService : servicesModelList){
                if(bookService.getActive()){
                    bookServices.add(bookService);
                }
            }
            FragmentActivity activity = getActivity();
            AlertDialog.Builder dialogBuilder = UiUtils.getBuilder(activity);
            View dialogView = getLayoutInflater().inflate(R.layout.add_services_dialog, null,false);
            RecyclerView rvAddService = dialogView.findViewById(R.id.rvAddService);
            Button btnOk = dialogView.findViewById(R.id.btnOk);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            // Cancel is hidden, so OK is the only way to close the dialog from its buttons.
            UiUtils.gone(btnCancel);
            dialogBuilder.setView(dialogView);

            // create service adapter
            if(rvAddService != null) {
                LinearLayoutManager addServiceLayoutManager = new LinearLayoutManager(rvAddService.getContext());
                rvAddService.setLayoutManager(addServiceLayoutManager);
                // The adapter gets the filtered list and currency; the third argument is passed as
                // true.
                rvAddService.setAdapter(new ServiceAdapter(bookServices, paymentCurrencyISO, true));
            }
            AlertDialog dialog = dialogBuilder.create();
            UiUtils.addOnClick(btnOk, new DialogDismissListener(dialog));
            dialog.show();
        }
    }

    @Subscribe
    public final void onBookStatusEvent(BookActionEvent event) {
        int status = event.getAction();
        if (status == 2) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                final class FinishOnCustomerCancel extends Lambda implements Function0 {
                    public FinishOnCustomerCancel() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        Activity hostActivity = getActivity();
                        if (hostActivity != null) {
                            hostActivity.finish();
                        }
                    }
                }
                // Finishing happens in the message callback, so the driver sees the message before
                // the screen closes.
                UiUtils.showMessageRes(activity, R.string.book_canceled_by_customer, new FinishOnCustomerCancel());
            }
        } else if (status == 3) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                final class CallSupportClick extends Lambda implements Function0 {
                    public CallSupportClick() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        onContinueRide(BookReservationDetailFragment.this);
                    }
                }
                // The call choice runs callPassengerOrSupport through onContinueRide; the continue
                // choice returns Unit and does nothing else.
                UiUtils.showConfirmDialog(activity, R.string.book_canceled_overtime, R.string.call,
                        R.string.continue_ride, new CallSupportClick(), () -> Unit.INSTANCE);
            }
        } else if (status == 4) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Subscribe
    public final void onBookUpdated(BookUpdateEvent event) {
        Book book = event.getBook();
        startPresenter();
        // Objects.equals keeps the comparison valid when either id is null.
        if (Objects.equals(bookId, book.getBookId())) {
            switch (book.getUpdateStatus()) {
                case -2:
                case -1:
                    FragmentActivity activity = getActivity();
                    if(activity != null) {
                        final class FinishOnBookUpdate extends Lambda implements Function0 {
                            public FinishOnBookUpdate() {
                                super(0);
                            }

                            @Override
                            public Object invoke() {
                                run();
                                return Unit.INSTANCE;
                            }

                            public final void run() {
                                Activity hostActivity = getActivity();
                                if (hostActivity != null) {
                                    hostActivity.finish();
                                }
                            }
                        }
                        UiUtils.showMessageWithListener(activity, book.getMsg(), new FinishOnBookUpdate());
                    }
                    break;
            }
        }
    }

    @Subscribe
    public final void onBookIdChanged(RemainingAmountResponse model) {
        String newBookId = model.getBookId();
        if (newBookId != null) {
            bookId = newBookId;
            Book book = getBook();
            if (book != null) {
                updateRemainingBalance(book);
            }
        }
    }

    /**
     * getTripId supplies the number used here. When the view model reports isAccepted, the
     * call-option chooser opens with the support account and the help-centre title, with no
     * booking id. Otherwise the number is dialed directly.
     */
    public final void callPassengerOrSupport() {
        TripDetailViewModel viewModel = getPresenter();
        String supportPhone = viewModel.getTripId();
        if(viewModel.isAccepted()) {
            String supportAccount = viewModel.getSupportAccount();
            showCallOption(supportAccount, supportPhone, getString(R.string.help_centre), viewModel.isLoggedOut(), null);
        } else {
            dialPhone(supportPhone);
        }
    }

    /**
     * Binds the collapsed sheet for a reservation and fixes which controls exist in this state,
     * then hands over to bindBookDetails. onResume calls it on every resume, so each step sets
     * visibility explicitly rather than relying on earlier state.
     */
    public final void bindBook(Book book) {
        TripDetailViewModel viewModel = getPresenter();
        // With passenger calls allowed, suggestions are loaded and later reach updatePhones
        // through the getSuggestions observer. Otherwise psgPhone is set from getTripId right
        // away.
        if (viewModel.canCallPassenger()) {
            viewModel.loadSuggestions();
        } else {
            psgPhone = viewModel.getTripId();
        }

        // SOS, book panel, call, divider and message controls are hidden in this screen. Some are
        // null-checked because the layout may not contain them.
        TextView tvSos = (TextView) findViewCached(R.id.tv_sos);
        ImageButton imvSos = (ImageButton) findViewCached(R.id.imv_sos);
        UiUtils.gone(tvSos);
        UiUtils.gone(imvSos);

        ConstraintLayout cstBook = (ConstraintLayout) findViewCached(R.id.cst_book);
        if (cstBook != null) {
            UiUtils.gone(cstBook);
        }
        TextView btnCall = (TextView) findViewCached(R.id.btn_call);
        if (btnCall != null) {
            UiUtils.gone(btnCall);
        }
        View viewLine = findViewCached(R.id.viewLine);
        UiUtils.gone(viewLine);
        TextView btnMessage = (TextView) findViewCached(R.id.btn_message);
        if (btnMessage != null) {
            UiUtils.gone(btnMessage);
        }
        TextView tvPickUp = (TextView) findViewCached(R.id.tvPickUp);
        UiUtils.makeVisible(tvPickUp);
        TextView tvDestination = (TextView) findViewCached(R.id.tvDestination);
        if (tvDestination != null) {
            UiUtils.makeVisible(tvDestination);
        }
        ImageButton imvNavigation = (ImageButton) findViewCached(R.id.imv_navigation);
        if (imvNavigation != null) {
            UiUtils.makeVisible(imvNavigation);
        }
        AppCompatButton btnArrived = (AppCompatButton) findViewCached(R.id.btn_arrived);
        // The main button reads on_my_way, and its click, wired in onViewCreated, runs
        // confirmStartTrip.
        btnArrived.setText(R.string.on_my_way);

        // Names of active services only, joined with ", ". Example: active "Child seat" plus
        // inactive "Wifi" gives "Child seat".
        ArrayList<BookService> servicesModelList = book.getServices();
        ArrayList<String> servicesTextList = new ArrayList<>();

        if (servicesModelList != null && !servicesModelList.isEmpty()) {
            List<BookService> services = new ArrayList<>();
            for (BookService service : servicesModelList) {
                if (service.getActive()) {
                    services.add(service);
                }
            }
            for (BookService service : services) {
                servicesTextList.add(service.getName());
            }
        }
        if (!servicesTextList.isEmpty()) {
            TextView tvAdditionalNew = (TextView) findViewCached(R.id.tvAdditionalNew);
            if (tvAdditionalNew != null) {
                UiUtils.makeVisible(tvAdditionalNew);
            }
            TextView tvAdditional = (TextView) findViewCached(R.id.tvAdditional);
            if (tvAdditional != null) {
                UiUtils.makeVisible(tvAdditional);
            }

            TextView tvAdditionalTextNew = (TextView) findViewCached(R.id.tvAdditionalNew);
            if (tvAdditionalTextNew != null) {
                tvAdditionalTextNew.setText(TextUtils.join(", ", servicesTextList));
            }
            TextView tvAdditionalText = (TextView) findViewCached(R.id.tvAdditional);
            if (tvAdditionalText != null) {
                tvAdditionalText.setText(TextUtils.join(", ", servicesTextList));
            }
        } else {
            TextView tvAdditionalView = (TextView) findViewCached(R.id.tvAdditionalNew);
            if (tvAdditionalView != null) {
                UiUtils.gone(tvAdditionalView);
            }
            tvAdditionalView = (TextView) findViewCached(R.id.tvAdditional);
            if (tvAdditionalView != null) {
                UiUtils.gone(tvAdditionalView);
            }
        }

        // Both service labels open the dialog with the unfiltered list, which showServicesDialog
        // filters again. The clicks are attached even when the labels are hidden.
        TextView tvAdditionalNew = (TextView) findViewCached(R.id.tvAdditionalNew);
        final class ServicesTextClick extends Lambda implements Function1 {
            public final ArrayList<BookService> servicesModelList;
            public final Book book;

            public ServicesTextClick(ArrayList<BookService> servicesModelList, Book book) {
                super(1);
                this.servicesModelList = servicesModelList;
                this.book = book;
            }

            @Override
            public Object invoke(Object view) {
                invoke((View) view);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                String currencyISO = book.getCurrencyISO();
                showServicesFromClick(BookReservationDetailFragment.this, servicesModelList, currencyISO);
            }
        }
        UiUtils.addOnClick(tvAdditionalNew, new ServicesTextClick(servicesModelList, book));
        TextView tvAdditional = (TextView) findViewCached(R.id.tvAdditional);
        final class ServicesAdditionalClick extends Lambda implements Function1 {
            public final ArrayList<BookService> servicesModelList;
            public final Book book;

            public ServicesAdditionalClick(ArrayList<BookService> servicesModelList, Book book) {
                super(1);
                this.servicesModelList = servicesModelList;
                this.book = book;
            }

            @Override
            public Object invoke(Object view) {
                invoke((View) view);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                String currencyISO = book.getCurrencyISO();
                showServicesFromClick(BookReservationDetailFragment.this, servicesModelList, currencyISO);
            }
        }
        UiUtils.addOnClick(tvAdditional, new ServicesAdditionalClick(servicesModelList, book));

        // The bottom pax-and-luggage line needs both counts, so both format arguments are non-null
        // here.
        if (book.getPaxNumber() != null && book.getLuggageNumber() != null) {
            TextView tvPaxLuggageBottom = (TextView) findViewCached(R.id.tv_pax_luggage_bottom);
            UiUtils.makeVisible(tvPaxLuggageBottom);
            String pax = book.getPaxNumber() != null ?
                    String.valueOf(book.getPaxNumber()) : null;
            String luggage = book.getLuggageNumber() != null ?
                    String.valueOf(book.getLuggageNumber()) : null;
            String paxLuggageInfo = getString(R.string.pax_luggage_number, pax, luggage);
            tvPaxLuggageBottom.setText(paxLuggageInfo);
        }

        // Top-area passenger name and count views are hidden; their data is shown in
        // bindBookDetails instead.
        android.widget.TextView tvPsgName = (android.widget.TextView) findViewCached(R.id.tv_psg_name);
        UiUtils.gone(tvPsgName);
        TextView tvPaxLuggage = (TextView) findViewCached(R.id.tv_pax_luggage);
        UiUtils.gone(tvPaxLuggage);
        TextView tvPaxNumber = (TextView) findViewCached(R.id.tv_pax_number);
        UiUtils.gone(tvPaxNumber);
        // A null or empty trip id switches the three address rows to the default icons. Otherwise
        // their icons are left as they are.
        boolean defaultIcon = book.getTripId() == null || book.getTripId().length() == 0;
        if (defaultIcon) {
            int pickupIcon = R.drawable.ic_pick;
            int destinationIcon = R.drawable.ic_des;
            int desMultiIcon = R.drawable.ic_des_1;
            ((TextView) findViewCached(R.id.tvPickUp))
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(pickupIcon, 0, 0, 0);
            ((TextView) findViewCached(R.id.tvDestination))
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(destinationIcon, 0, 0, 0);
            ((TextView) findViewCached(R.id.tvExDestination))
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(desMultiIcon, 0, 0, 0);
        }

        // Pickup uses shortAddress when structured details exist. Otherwise it uses
        // AddressFormatter.format, not the raw address used in bindBookDetails.
        BookingLocation pickupLocation = book.getPickup();
        int waitingMinutes = viewModel.getAddressFormat();
        if (pickupLocation.getAddressDetails() != null) {
            tvPickUp = (TextView) findViewCached(R.id.tvPickUp);
            tvPickUp.setText(pickupLocation.shortAddress(waitingMinutes));
        } else {
            tvPickUp = (TextView) findViewCached(R.id.tvPickUp);
            tvPickUp.setText(AddressFormatter.format(pickupLocation));
        }

        // The flag comes from isCodeSent for immediate bookings and from isOtpVerified for
        // scheduled ones, both keyed on vehicle type. When true, both destination rows are hidden.
        boolean isFixedFareDeliveryService = false;
        BookingLocation destination = book.getDestination();
        ArrayList<BookingLocation> exDestinations = book.getExtraDestination();
        String tmp = book.getPickUpTime();
        if(tmp == null || tmp.length() == 0) {
            // NOW
            isFixedFareDeliveryService = viewModel.isCodeSent(book.getVehicleType());

        } else {
            // BOOKING
            isFixedFareDeliveryService = viewModel.isOtpVerified(book.getVehicleType());
        }

        if(isFixedFareDeliveryService) {
            LinearLayout llExDestination = (LinearLayout) findViewCached(R.id.llExDestination);
            UiUtils.gone(llExDestination);
            LinearLayout llDestination = (LinearLayout) findViewCached(R.id.llDestination);
            UiUtils.gone(llDestination);
        } else {
            LinearLayout llDestination = (LinearLayout) findViewCached(R.id.llDestination);
            UiUtils.makeVisible(llDestination);
        }
        // Destination text is filled and shown whenever a destination exists, independent of the
        // flag above.
        if (destination != null) {
            if (destination.getAddressDetails() != null) {
                tvDestination = (TextView) findViewCached(R.id.tvDestination);
                tvDestination.setText(destination.shortAddress(waitingMinutes));
            } else {
                tvDestination = (TextView) findViewCached(R.id.tvDestination);
                tvDestination.setText(AddressFormatter.format(destination));
            }
            tvDestination = (TextView) findViewCached(R.id.tvDestination);
            UiUtils.makeVisible(tvDestination);

            // With an extra stop, its row is shown only when the flag is false, and the
            // destination switches to the second-stop icon.
            if (exDestinations != null && !exDestinations.isEmpty()) {
                LinearLayout llExDestination = (LinearLayout) findViewCached(R.id.llExDestination);
                if (!isFixedFareDeliveryService) {
                    UiUtils.makeVisible(llExDestination);
                }
                int desIcon = R.drawable.ic_des_2;
                ((TextView) findViewCached(R.id.tvDestination))
                         .setCompoundDrawablesRelativeWithIntrinsicBounds(desIcon, 0, 0, 0);

                if (exDestinations.get(0).getAddressDetails() != null) {
                    TextView tvExDestination = (TextView) findViewCached(R.id.tvExDestination);
                    tvExDestination.setText(exDestinations.get(0).shortAddress(waitingMinutes));
                } else {
                    TextView tvExDestination = (TextView) findViewCached(R.id.tvExDestination);
                    tvExDestination.setText(AddressFormatter.format(exDestinations.get(0)));
                }
            }
        } else {
            tvDestination = (TextView) findViewCached(R.id.tvDestination);
            UiUtils.gone(tvDestination);
        }

        // Same payment tag rules as in bindBookDetails, applied to the top tag: a zero resource id
        // or logged-out state hides it.
        int paymentText = book.getPaymentText();
        if(viewModel.isLoggedOut() || paymentText == 0) {
            TextView tvPaymentMethodOnTop = (TextView) findViewCached(R.id.tvPaymentMethodOnTop);
            UiUtils.gone(tvPaymentMethodOnTop);
        } else {
            TextView tvPaymentMethodOnTop = (TextView) findViewCached(R.id.tvPaymentMethodOnTop);
            FragmentActivity activity = getActivity();
            if (book.isOfflinePayment()) {
                tvPaymentMethodOnTop.setBackground(activity != null ? UiUtils.getDrawables(activity, R.drawable.bg_tag_offline) : null);
            } else {
                tvPaymentMethodOnTop.setBackground(activity != null ? UiUtils.getDrawables(activity, R.drawable.bg_tag_online) : null);
            }
            tvPaymentMethodOnTop.setText(paymentText);
        }

        // promo on top
        CharSequence tmpSequence;
        // Unlike bindBookDetails, the top promo appears only for a non-empty promo value. Founder
        // fund then replaces its text and shows the detail icon.
        boolean founderFund = book.isFounderFund();
        tmpSequence = book.getPromoValue();
        if(tmpSequence == null || tmpSequence.length() == 0) {
            TextView tvPromoOnTop = (TextView) findViewCached(R.id.tv_promo_on_top);
            UiUtils.gone(tvPromoOnTop);
        } else {
            TextView tvPromoOnTop = (TextView) findViewCached(R.id.tv_promo_on_top);
            UiUtils.makeVisible(tvPromoOnTop);
            if(founderFund) {
                AppCompatImageView imvDetailFounderFund = (AppCompatImageView) findViewCached(R.id.imvDetailFounderFund);
                UiUtils.makeVisible(imvDetailFounderFund);
                tvPromoOnTop.setText(getString(R.string.founder_fund));
                AppCompatImageView imvFounderFund = (AppCompatImageView) findViewCached(R.id.imvDetailFounderFund);
                final class FounderFundClick extends Lambda implements Function1 {
                    public FounderFundClick() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object view) {
                        invoke((View) view);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(View it) {
                        // Same guard as the other founder-fund click: the fixed URI opens only
                        // when getDropoffAddress is non-empty.
                        CharSequence link = getPresenter().getDropoffAddress();
                        if (link != null && link.length() != 0) {
                            Intent intent = new Intent("android.intent.action.VIEW",
                                    Uri.parse("com.mivitra.applecabs.driver.founder:"));
                            startActivity(intent);
                        }
                    }
                }
                UiUtils.addOnClick(imvFounderFund, new FounderFundClick());
            }
        }

        // find tvNoteNew
        tmpSequence = book.getNote();
        // Text is set before visibility so an emptied note clears the old text.
        TextView tvNoteNew = (TextView) findViewCached(R.id.tvNoteNew);
        tvNoteNew.setText(tmpSequence);
        if(tmpSequence == null || tmpSequence.length() == 0) {
            UiUtils.gone(tvNoteNew);
        } else {
            UiUtils.makeVisible(tvNoteNew);
            final class NoteDialogClick extends Lambda implements Function0 {
                public final Book book;

                public NoteDialogClick(Book book) {
                    super(0);
                    this.book = book;
                }

                @Override
                public Object invoke() {
                    run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String title = getString(R.string.note);
                        UiUtils.showTitledMessage(activity, title, book.getNote());
                    }
                }
            }
            // The note icon opens the full note in a titled message.
            JsonUtils.setDrawableClick(tvNoteNew, R.drawable.ic_note, new NoteDialogClick(book));
        }

        //remaining amount
        updateRemainingBalance(book);

        //visible tv_eta_fare
        boolean isShowFareOnTop = viewModel.isFavorite(book.getVehicleType());
        // get fare info
        Double fare = showTotalWithoutPromo ? book.getTotalWithoutPromo() : book.getFare();
        // 1 means no fare to show. It needs fare exactly 0.0, no destination and a type rate that
        // is present and equal to 0. Unlike bindBookDetails, a null type rate here gives 0.
        // Example: fare 0.0, no destination, type rate null gives noFareInfo 0.
        int noFareInfo;
        Integer typeRate;
        if((fare != null && fare == 0.0) && book.getDestination() == null
                && (typeRate = book.getTypeRate()) != null && typeRate == 0){
            noFareInfo = 1;
        } else {
            noFareInfo = 0;
        }

        //visible founder fund then always show fare on top
        if(founderFund) {
            // Founder fund shows the regular fare on top regardless of the promo flag, with null
            // read as 0.0.
            TextView tvFareInfoOnTop = (TextView) findViewCached(R.id.tv_eta_fare_on_top);
            tvFareInfoOnTop.setText(CurrencyHelper.INSTANCE.formatCurrency(book.getCurrencyISO(), book.getFare() != null ? book.getFare() : 0.0));
            UiUtils.makeVisible(tvFareInfoOnTop);
        } else if(isShowFareOnTop && noFareInfo == 0){
            TextView tvFareInfoOnTop = (TextView) findViewCached(R.id.tv_eta_fare_on_top);
            tvFareInfoOnTop.setText(CurrencyHelper.INSTANCE.formatCurrency(book.getCurrencyISO(), fare != null ? fare : 0.0));
            UiUtils.makeVisible(tvFareInfoOnTop);
        } else {
            TextView tvFareInfoOnTop = (TextView) findViewCached(R.id.tv_eta_fare_on_top);
            UiUtils.gone(tvFareInfoOnTop);
        }

        // The route is redrawn only after observeMyLocation has marked the map ready.
        if(shouldDrawRoute) {
            drawRoute();
        }

        // The expanded details are bound last, after every top-area view has been set.
        bindBookDetails(book);
    }

    /**
     * Returns the booking for bookId, or null. A missing booking also finishes the host activity,
     * so callers must check for null and stop. A null presenter is treated as a missing booking.
     */
    public final Book getBook() {
        TripDetailViewModel viewModel = getPresenter();
        Book book = viewModel != null ? viewModel.getBookingDetails(bookId) : null;
        if(book == null) {
            Activity activity = getActivity();
            if(activity != null) {
                activity.finish();
            }
        }
        return book;
    }

    /**
     * Builds a marker at the given point with the given icon and adds it to the map. The map's
     * returned handle is stored back into the marker with setMarker before the marker is returned
     * to the caller.
     */
    public final MapMarker<Object> addMarker(Bitmap img, LatLng latlng) {
        MapMarker.Builder<Object> builder = new MapMarker.Builder<>();
        builder.setIcon(img);
        builder.setLatitude(latlng.latitude);
        builder.setLongitude(latlng.longitude);
        MapMarker<Object> marker = builder.build();
        QUpMap map = (QUpMap) findViewCached(R.id.map);
        marker.setMarker(map.addMarker(marker));
        return marker;
    }

    /**
     * Empties the view map but keeps the instance, so findViewCached refills it from the next view
     * hierarchy.
     */
    @Override
    public void clearViewCache() {
        HashMap hashMap = viewCache29;
        if(hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.book_reservation_detail_frag;
    }

    /**
     * 105 matches the request code used in confirmStartTrip. Only an OK result re-runs the start
     * confirmation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 105 && resultCode == Activity.RESULT_OK){
            confirmStartTrip();
        }
    }

    /**
     * The map is suspended before super.onPause, while its view is still cached.
     */
    @Override
    public void onPause() {
        QUpMap map = (QUpMap) findViewCached(R.id.map);
        map.suspendAttach();
        super.onPause();
    }

    /**
     * After super.onResume, the map is reattached and the booking is rebound. openBookDetails is
     * called with the current id. A missing booking finishes the activity and skips both calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        QUpMap map = (QUpMap) findViewCached(R.id.map);
        map.resumeAttach();
        Book book = getBook();
        if(book != null) {
            bindBook(book);
            openBookDetails(bookId);
        }
    }

    /**
     * Saved under "bookId", the key onViewCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bookId", bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Order matters here. The promo flag is read before any binding, and bookId is restored before
     * the title uses it. The location request and map setup are scheduled here, while binding
     * waits for onResume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TripDetailViewModel viewModel = getPresenter();
        showTotalWithoutPromo = viewModel.isExpired();
        if (savedInstanceState != null) {
            String tmp = savedInstanceState.getString("bookId");
            bookId = tmp;
        }
        setActivityTitle("#"+bookId);

        // The bottom sheet behaviour comes from cst_slide. Tapping the additional-info area passes
        // it to ExpandSheetClickListener.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(findViewCached(R.id.cst_slide));
        ConstraintLayout ctlAdditionInfo = (ConstraintLayout) findViewCached(R.id.ctlAdditionInfo);
        UiUtils.addOnClick(ctlAdditionInfo, new ExpandSheetClickListener(bottomSheetBehavior));

        AppCompatButton btnArrived = (AppCompatButton) findViewCached(R.id.btn_arrived);
        final class ArrivedClick extends Lambda implements Function1 {
            public ArrivedClick() {
                super(1);
            }

            @Override
            public Object invoke(Object clicked) {
                invoke((View) clicked);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                onStartTripClicked(BookReservationDetailFragment.this);
            }
        }
        UiUtils.addOnClick(btnArrived, new ArrivedClick());

        TextView btnCallOperator = (TextView) findViewCached(R.id.btn_call_operator);
        final class CallOperatorClick extends Lambda implements Function1 {
            public CallOperatorClick() {
                super(1);
            }

            @Override
            public Object invoke(Object clicked) {
                invoke((View) clicked);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                onCallOperatorClicked(BookReservationDetailFragment.this);
            }
        }
        UiUtils.addOnClick(btnCallOperator, new CallOperatorClick());

        TextView btnCancel = (TextView) findViewCached(R.id.btn_cancel);
        final class CancelClick extends Lambda implements Function1 {
            public CancelClick() {
                super(1);
            }

            @Override
            public Object invoke(Object clicked) {
                invoke((View) clicked);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                onCancelClicked(BookReservationDetailFragment.this);
            }
        }
        UiUtils.addOnClick(btnCancel, new CancelClick());

        FloatingActionButton btnLocation = (FloatingActionButton) findViewCached(R.id.btn_location);
        final class LocationClick extends Lambda implements Function1 {
            public LocationClick() {
                super(1);
            }

            @Override
            public Object invoke(Object clicked) {
                invoke((View) clicked);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                onLocationClicked(BookReservationDetailFragment.this);
            }
        }
        UiUtils.addOnClick(btnLocation, new LocationClick());

        ImageButton imvNavigation = (ImageButton) findViewCached(R.id.imv_navigation);
        final class NavigationClick extends Lambda implements Function1 {
            public NavigationClick() {
                super(1);
            }

            @Override
            public Object invoke(Object clicked) {
                invoke((View) clicked);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                onNavigationClicked(BookReservationDetailFragment.this);
            }
        }
        UiUtils.addOnClick(imvNavigation, new NavigationClick());

        final class LocationRequestClick extends Lambda implements Function0 {
            public LocationRequestClick() {
                super(0);
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }

            public final void run() {
                onLocationRequested(BookReservationDetailFragment.this);
            }
        }
        // The location request is handed to schedule rather than run here. It leads to
        // observeMyLocation and map setup.
        schedule(new LocationRequestClick());

        // Start-trip result codes: 1 opens bookings, 2 means another job, 3 means booked off, 5
        // gives the generic start error and 6 gives the error with a minimum-minutes value. Any
        // other code, for example 4, toasts a cancel error and finishes.
        viewModel.getStatusResult().observe(this, new Observer<JobStartResponse>() {
            @Override
            public final void onChanged(JobStartResponse model) {
                switch (model.getReturnCode()) {
                    case 1: {
                        onGoToBooks(BookReservationDetailFragment.this);
                        break;
                    }
                    case 2: {
                        onHasOtherJob(BookReservationDetailFragment.this);
                        break;
                    }
                    case 3: {
                        onDriverBookOff(BookReservationDetailFragment.this);
                        break;
                    }
                    case 5: {
                        onMinStartReservation(BookReservationDetailFragment.this, null);
                        break;
                    }
                    case 6: {
                        onMinStartReservation(BookReservationDetailFragment.this, model.getMinStartReservation());
                        break;
                    }
                    default: {
                        onCancelJobError(BookReservationDetailFragment.this);
                        break;
                    }
                }
            }
        });

        // Reply to the FlightInfoClick request. The booking is looked up again by bookId so the
        // dialog reflects the current book. Nothing is shown when the presenter or book is null.
        viewModel.getFlightInfo().observe(this, new Observer<FlightStatus>() {
            @Override
            public final void onChanged(FlightStatus it) {
                TripDetailViewModel presenter = BookReservationDetailFragment.this.getPresenter();
                if(presenter != null) {
                    Book book = presenter.getBookingDetails(BookReservationDetailFragment.this.bookId);
                    if (book != null) {
                        FragmentActivity activity = BookReservationDetailFragment.this.getActivity();
                        FlightStatusDialog flsDialog = new FlightStatusDialog(activity, it, presenter.is24HourFormat(), book);
                        flsDialog.show();
                    }
                }
            }
        });

        // Suggested phone lists feed updatePhones. A null list is ignored.
        viewModel.getSuggestions().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public final void onChanged(ArrayList<String> it) {
                if (it != null) {
                    onPhonesChanged(BookReservationDetailFragment.this, it);
                }
            }
        });

        // The tooltip is shown only when the view model asks for it. It is anchored to the up
        // arrow, uses gravity value 48 (Gravity.TOP), and is cancelable.
        boolean showSlide = viewModel.isShowSlideTooltip();
        if(showSlide) {
            Context context = getContext();
            Tooltip.TooltipBuilder builder = new Tooltip.TooltipBuilder(context);
            builder.anchor((ImageView) findViewCached(R.id.imvUp));
            builder.text(getString(R.string.show_more));
            builder.layout(R.layout.tooltip);
            builder.gravity(48);
            builder.backgroundColor(Color.parseColor("#5891D8"));
            builder.cancelable(true);
            builder.offset(0.0F);
            builder.showArrow(true);
            builder.build().show();
        }

        // The documents button is shown and wired only when the view model enables it. Otherwise
        // it is hidden and has no click handler.
        boolean showCompanyDocument = viewModel.isShowCompanyDocument();
        FloatingActionButton btnDocuments = (FloatingActionButton) findViewCached(R.id.btn_document);
        if (showCompanyDocument) {
            UiUtils.makeVisible(btnDocuments);
            final class DocumentsClick extends Lambda implements Function1 {
                public DocumentsClick() {
                    super(1);
                }

                @Override
                public Object invoke(Object clicked) {
                    invoke((View) clicked);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    startActivity(new Intent(getContext(), DocumentsActivity.class));
                }
            }
            UiUtils.addOnClick(btnDocuments, new DocumentsClick());
        } else {
            UiUtils.gone(btnDocuments);
        }
    }

    /**
     * Returns null when the fragment has no view, before creation or after destruction. A found
     * view is cached by id. A null result from findViewById is also stored, but a null entry reads
     * back as a miss, so that id is searched again on the next call.
     */
    public View findViewCached(int viewId) {
        if(viewCache29 == null) {
            viewCache29 = new HashMap();
        }
        View view = (View) viewCache29.get(viewId);
        if(view == null) {
            View parent = getView();
            if(parent == null) {
                return null;
            }
            view = parent.findViewById(viewId);
            viewCache29.put(viewId, view);
        }
        return view;
    }

    /**
     * The cache is cleared after super so later lookups cannot return views from the destroyed
     * hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
