/*
 * Shows one injected receipt and lets the user email it. onViewCreated drives the setup. It
 * finishes the activity when no receipt was injected. Otherwise it calls populateReceipt for the
 * main fee list, binds a bottom-sheet behaviour to the total-fee container, wires the subtotal
 * icon to toggle that sheet, then calls populateSubTotalDetails for the sheet's own rows, and
 * finally observes the presenter's email and error events to show toasts. Every view lookup goes
 * through getCachedView, an id-to-view map that onDestroyView empties. The sheet toggle and
 * allowsBackNavigation switch the activity title and the mail menu item, which exists only after
 * onCreateOptionsMenu has run.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mivitra.applecabs.driver.R;
import com.mivitra.lib.ui.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The view model type given to AppFragment is what getPresenter() returns here; it supplies the
 * date-format flag, the avatar URL prefix, the send-mail call and the two live events.
 */
public final class ReceiptDetailFragment extends AppFragment<ReceiptDetailViewModel> {

    /**
     * Fixed to receipt_detail_frag by the constructor and exposed only through the getLayoutResId
     * override.
     */
    public final int layoutResId;

    @Override
    public int getLayoutResId() {
        return layoutResId;
    }

    /**
     * Set in onCreateOptionsMenu. The subtotal toggle hides it, and allowsBackNavigation shows it
     * again; both dereference it without a null check.
     */
    public MenuItem mailMenuItem;

    /**
     * onViewCreated finishes the activity and stops when this is null, so populateReceipt reads it
     * without checking.
     */
    @Inject
    public Receipt receipt;

    /**
     * Null until onViewCreated creates it from the cdlTotalFee view; allowsBackNavigation and the
     * subtotal click use it directly.
     */
    public BottomSheetBehavior<?> behavior;

    /**
     * Raw map from boxed view id to View, created lazily by getCachedView and emptied by
     * clearViewCache. A null result is stored too, so an id that was not found is searched again
     * on the next call.
     */
    public HashMap viewCache;

    @Inject
    public ReceiptDetailFragment() {
        this.layoutResId = R.layout.receipt_detail_frag;
    }

    /**
     * Hides both the promo amount and its title. populateReceipt calls it for referral promos,
     * where the promo is subtracted from the shown subtotal instead of listed on its own row.
     */
    public final void hidePromoViews() {
        TextView tvPromoValue = (TextView) getCachedView(R.id.tvPromoValue);
        UiUtils.gone(tvPromoValue);
        TextView tvTitlePromo = (TextView) getCachedView(R.id.tvTitlePromo);
        UiUtils.gone(tvTitlePromo);
    }

    /**
     * Each optional fee follows one pattern: when its active flag is set, the value view gets the
     * amount formatted with the receipt's currency code. Otherwise the value, title and divider
     * views are set to gone. Rows are only ever hidden here, never shown again, so their starting
     * visibility comes from the layout.
     */
    public final void populateReceipt() {
        Receipt receipt = this.receipt;
        String currencyISO = receipt.getCurrencyISO();
        List<BookingLocation> extraDestination = receipt.getExtraDestination();
        // isMinimum() is an int, and only the exact value 1 shows the minimum label; 0, 2 or any
        // other value hides it.
        if (receipt.isMinimum() == 1) {
            TextView tvMinimum = (TextView) getCachedView(R.id.tvMinimum);
            UiUtils.makeVisible(tvMinimum);
        } else {
            TextView tvMinimum = (TextView) getCachedView(R.id.tvMinimum);
            UiUtils.gone(tvMinimum);
        }

        CharSequence destination = receipt.getDestination();
        // Null and empty destinations leave the row as the layout defines it; only a non-empty one
        // is made visible and filled.
        if (destination != null && destination.length() != 0) {
            TextView tvDestination = (TextView) getCachedView(R.id.tvDestination);
            UiUtils.makeVisible(tvDestination);
            tvDestination = (TextView) getCachedView(R.id.tvDestination);
            tvDestination.setText(receipt.getDestination());
        }

        // Only the first extra destination is displayed: with three extra stops, only the address
        // of element 0 appears.
        if (extraDestination != null && !extraDestination.isEmpty()) {
            TextView tvExtraDestination = (TextView) getCachedView(R.id.tvExtraDestination);
            UiUtils.makeVisible(tvExtraDestination);
            tvExtraDestination = (TextView) getCachedView(R.id.tvExtraDestination);
            tvExtraDestination.setText(extraDestination.get(0).getAddress());
        }

        if (receipt.getAirportActive()) {
            TextView tvAirportValue = (TextView) getCachedView(R.id.tvAirportValue);
            tvAirportValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getAirportSurcharge()));
        } else {
            TextView tvAirportValue = (TextView) getCachedView(R.id.tvAirportValue);
            UiUtils.gone(tvAirportValue);
            TextView tvTitleAirport = (TextView) getCachedView(R.id.tvTitleAirport);
            UiUtils.gone(tvTitleAirport);
            View viewAirport = getCachedView(R.id.viewAirport);
            UiUtils.gone(viewAirport);
        }

        if (receipt.getMeetDriverActive()) {
            TextView tvMeetDriverValue = (TextView) getCachedView(R.id.tvMeetDriverValue);
            tvMeetDriverValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getMeetDriverFee()));
        } else {
            TextView tvMeetDriverValue = (TextView) getCachedView(R.id.tvMeetDriverValue);
            UiUtils.gone(tvMeetDriverValue);
            TextView tvTitleMeetDriver = (TextView) getCachedView(R.id.tvTitleMeetDriver);
            UiUtils.gone(tvTitleMeetDriver);
            View viewMeetDriver = getCachedView(R.id.viewMeetDriver);
            UiUtils.gone(viewMeetDriver);
        }

        if (receipt.getTollFeeActive()) {
            TextView tvTollFeeValue = (TextView) getCachedView(R.id.tvTollFeeValue);
            tvTollFeeValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getTollFee()));
            // Case-sensitive substring test. A car type service containing "superHelper" keeps the
            // toll fee amount but relabels its title with the shopping_bill string.
            if (kotlin.text.StringsKt.contains(receipt.getCarTypeService(), "superHelper", false)) {
                TextView tvTitleTollFee = (TextView) getCachedView(R.id.tvTitleTollFee);
                tvTitleTollFee.setText(getString(R.string.shopping_bill));
            }
        } else {
            TextView tvTollFeeValue = (TextView) getCachedView(R.id.tvTollFeeValue);
            UiUtils.gone(tvTollFeeValue);
            TextView tvTitleTollFee = (TextView) getCachedView(R.id.tvTitleTollFee);
            UiUtils.gone(tvTitleTollFee);
            View viewTollFee = getCachedView(R.id.viewTollFee);
            UiUtils.gone(viewTollFee);
        }

        if (receipt.getTechFeeActive()) {
            TextView tvTechFeeValue = (TextView) getCachedView(R.id.tvTechFeeValue);
            tvTechFeeValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getTechFee()));
        } else {
            TextView tvTechFeeValue = (TextView) getCachedView(R.id.tvTechFeeValue);
            UiUtils.gone(tvTechFeeValue);
            TextView tvTitleTechFee = (TextView) getCachedView(R.id.tvTitleTechFee);
            UiUtils.gone(tvTitleTechFee);
            View viewTechFee = getCachedView(R.id.viewTechFee);
            UiUtils.gone(viewTechFee);
        }

        // The row is shown when the booking-fee flag is set, or when the booking source equals
        // "Partner" or "mDispatcher" ignoring case (so "partner" matches). The amount shown is the
        // partner commission.
        if (receipt.isBookingFeeActive() || kotlin.text.StringsKt.equals("Partner", receipt.getBookFrom(), true) || kotlin.text.StringsKt.equals("mDispatcher", receipt.getBookFrom(), true)) {
            TextView tvBookingFeeValue = (TextView) getCachedView(R.id.tvBookingFeeValue);
            tvBookingFeeValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getPartnerCommission()));
        } else {
            TextView tvBookingFeeValue = (TextView) getCachedView(R.id.tvBookingFeeValue);
            UiUtils.gone(tvBookingFeeValue);
            TextView tvTitleBookingFee = (TextView) getCachedView(R.id.tvTitleBookingFee);
            UiUtils.gone(tvTitleBookingFee);
            View viewBookingFee = getCachedView(R.id.viewBookingFee);
            UiUtils.gone(viewBookingFee);
        }

        if (receipt.getTaxActive()) {
            TextView tvTaxValue = (TextView) getCachedView(R.id.tvTaxValue);
            tvTaxValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getTax()));
        } else {
            TextView tvTaxValue = (TextView) getCachedView(R.id.tvTaxValue);
            UiUtils.gone(tvTaxValue);
            TextView tvTitleTax = (TextView) getCachedView(R.id.tvTitleTax);
            UiUtils.gone(tvTitleTax);
            View viewTax = getCachedView(R.id.viewTax);
            UiUtils.gone(viewTax);
        }

        if (receipt.getTipActive()) {
            TextView tvTipValue = (TextView) getCachedView(R.id.tvTipValue);
            tvTipValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getTip()));
        } else {
            TextView tvTipValue = (TextView) getCachedView(R.id.tvTipValue);
            UiUtils.gone(tvTipValue);
            TextView tvTitleTip = (TextView) getCachedView(R.id.tvTitleTip);
            UiUtils.gone(tvTitleTip);
            View viewTip = getCachedView(R.id.viewTip);
            UiUtils.gone(viewTip);
        }

        // Boolean.TRUE.equals treats a null flag as false. Ride sharing wins over pricing type 1.
        // When neither applies, the book-mode icon is left untouched.
        if (Boolean.TRUE.equals(receipt.getDispatchRideSharing())) {
            ImageView imvBookMode = (ImageView) getCachedView(R.id.imvBookMode);
            UiUtils.makeVisible(imvBookMode);
            imvBookMode = (ImageView) getCachedView(R.id.imvBookMode);
            Context context = getContext();
            // When the fragment has no context the image is cleared with null instead of loading a
            // drawable.
            imvBookMode.setImageDrawable(context != null
                    ? UiUtils.getDrawables(context, R.drawable.vt_ride_sharing) : null);
        } else if (receipt.getPricingType() == 1) {
            ImageView imvBookMode = (ImageView) getCachedView(R.id.imvBookMode);
            UiUtils.makeVisible(imvBookMode);
            imvBookMode = (ImageView) getCachedView(R.id.imvBookMode);
            Context context = getContext();
            imvBookMode.setImageDrawable(context != null
                    ? UiUtils.getDrawables(context, R.drawable.ic_affiliate) : null);
        }

        TextView tvSubTotalValue;
        // The comparison is case-sensitive and a null type takes the else branch. Example for
        // "referral": a subtotal of 20.0 and a promo amount of 5.0 show 15.0, and the promo rows
        // are hidden. Any other type shows 20.0 and 5.0 on separate rows.
        if ("referral".equals(receipt.getPromoCustomerType())) {
            this.hidePromoViews();
            double totalPrice = receipt.getSubTotal() - receipt.getPromoAmount();
            tvSubTotalValue = (TextView) getCachedView(R.id.tvSubTotalValue);
            tvSubTotalValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, totalPrice));
        } else {
            tvSubTotalValue = (TextView) getCachedView(R.id.tvSubTotalValue);
            tvSubTotalValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getSubTotal()));
            TextView tvPromoValue = (TextView) getCachedView(R.id.tvPromoValue);
            tvPromoValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getPromoAmount()));
        }

        TextView tvBookTime = (TextView) getCachedView(R.id.tvBookTime);
        String completedTime = receipt.getCompletedTime();
        String timeZoneDestination = receipt.getTimeZoneDestination();
        // The completion time is formatted in the destination's time zone; the presenter's
        // getHasReceipt() flag is passed as the third argument.
        tvBookTime.setText(DateFormatter.INSTANCE.format(completedTime, timeZoneDestination, getPresenter().getHasReceipt()));

        TextView tvStatus = (TextView) getCachedView(R.id.tvStatus);
        // The status label is derived from both the transaction status and who cancelled.
        tvStatus.setText(Receipt.Companion.statusText(receipt.getTransactionStatus(), receipt.getCanceller()));

        TextView tvBookID = (TextView) getCachedView(R.id.tvBookID);
        // Passed through String.format with an empty argument array, so the text is the literal
        // '#' followed by the id: book id 12345 shows "#12345".
        String bookIdText = String.format("#" + receipt.getBookId(), Arrays.copyOf(new Object[0], 0));
        tvBookID.setText(bookIdText);

        TextView tvTotal = (TextView) getCachedView(R.id.tvTotal);
        tvTotal.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getTotal()));
        TextView tvPickup = (TextView) getCachedView(R.id.tvPickup);
        tvPickup.setText(receipt.getPickup());

        CharSequence psgName = receipt.getPsgName();
        // A null or empty name shows the no_name string instead. The VIP icon is only added when a
        // name is present.
        if (psgName != null && psgName.length() != 0) {
            TextView tvName = (TextView) getCachedView(R.id.tvName);
            tvName.setText(receipt.getPsgName());
            if (receipt.isVipPassenger()) {
                tvName = (TextView) getCachedView(R.id.tvName);
                Context context = getContext();
                // Places the VIP drawable in the end slot at its intrinsic size, clearing the
                // start, top and bottom slots.
                tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        context != null ? UiUtils.getDrawables(context, R.drawable.ic_my_trips_vip) : null, null);
            }
        } else {
            TextView tvName = (TextView) getCachedView(R.id.tvName);
            tvName.setText(getString(R.string.no_name));
        }

        String passengerAvatar = receipt.getPassengerAvatar();
        // The avatar is fetched only for a non-empty path that differs from the default avatar
        // path. In every other case the spinner is hidden at once and the image view keeps its
        // layout image.
        if (passengerAvatar != null && passengerAvatar.length() != 0
                && !"images/avatar/avatarDefault.png".equals(passengerAvatar)) {
            // The full URL is the presenter's getReceiptCurrency() value with the relative avatar
            // path appended.
            String avatarUrl = getPresenter().getReceiptCurrency() + passengerAvatar;
            BitmapTypeRequest<String> imageLoadRequest = Glide.with(getContext()).load(avatarUrl).asBitmap();
            // Both outcomes hide the progress bar. Returning false in each lets Glide carry on
            // with its normal handling, putting the bitmap into the target on success and applying
            // any error handling on failure.
            imageLoadRequest.listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    ProgressBar pgAvatarDriver = (ProgressBar) getCachedView(R.id.pgAvatarDriver);
                    pgAvatarDriver.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    ProgressBar pgAvatarDriver = (ProgressBar) getCachedView(R.id.pgAvatarDriver);
                    pgAvatarDriver.setVisibility(View.GONE);
                    return false;
                }
            });
            // Starts the request; the listener above runs when it finishes.
            imageLoadRequest.into((CircleImageView) getCachedView(R.id.imvDriverAvatar));
        } else {
            ProgressBar pgAvatarDriver = (ProgressBar) getCachedView(R.id.pgAvatarDriver);
            pgAvatarDriver.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps a reference to the mail item so the sheet toggle and the back handling can change
        // its visibility later.
        inflater.inflate(R.menu.action_mail, menu);
        this.mailMenuItem = menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Collapses the fee sheet if it is expanded and restores the details title.
     * Returns whether the sheet was expanded.
     */
    @Override
    public boolean allowsBackNavigation() {
        // 3 = expanded, 4 = collapsed
        boolean expanded = behavior.getState() == 3;
        if (expanded) {
            behavior.setState(4);
        }
        // Title and mail item are reset even when the sheet was already collapsed. The sheet
        // callback in onViewCreated relies on this when the sheet settles collapsed.
        String title = getString(R.string.details);
        this.setActivityTitle(title);
        mailMenuItem.setVisible(true);
        return expanded;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than mail, such as the home/up item, finishes the host activity. The
        // method returns true in both cases, so the selection is always reported as handled.
        if (item.getItemId() != R.id.actionMail) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            showSendMailDialog();
        }
        return true;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and mailMenuItem would stay null.
        this.setHasOptionsMenu(true);
        // With no receipt nothing below runs, so behavior stays null and no observers are
        // registered.
        if (this.receipt == null) {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        this.populateReceipt();
        // BottomSheetBehavior.from requires this view to carry a bottom-sheet behaviour in its
        // CoordinatorLayout params and throws IllegalArgumentException otherwise.
        this.behavior = BottomSheetBehavior.from(getCachedView(R.id.cdlTotalFee));
        ImageView imvSubTotal = (ImageView) this.getCachedView(R.id.imvSubTotal);
        UiUtils.addOnClick(imvSubTotal, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                // Expanded (3) goes to collapsed (4); any other state, including dragging or
                // settling, goes to expanded. The subtotal title and hidden mail item are applied
                // in both directions. When this collapses the sheet, the state callback below then
                // restores the details title.
                behavior.setState(behavior.getState() == 3 ? 4 : 3);
                String title = getString(R.string.subtotal);
                setActivityTitle(title);
                setDrawerEnabled(true);
                mailMenuItem.setVisible(false);
                return Unit.INSTANCE;
            }
        });
        UiUtils.addBottomSheetCallback(behavior, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer state) {
                // Once the sheet settles collapsed, calling allowsBackNavigation resets the title
                // and mail item without changing state again. Any Throwable from it is swallowed
                // so it does not escape the callback.
                if (state == 4) {
                    try {
                        allowsBackNavigation();
                    } catch (Throwable ignored) {
                    }
                }
                return Unit.INSTANCE;
            }
        });
        // Runs after behavior is set; it fills the sheet rows and attaches the additional-services
        // click.
        this.populateSubTotalDetails();

        ReceiptDetailViewModel presenter = getPresenter();
        if (presenter != null) {
            // Observed with the view lifecycle owner, so the observer stops with the view. The
            // address it delivers is shown in the success toast.
            SingleLiveEvent emailLiveData = presenter.getEmailLiveData();
            if (emailLiveData != null) {
                emailLiveData.observe(getViewLifecycleOwner(), new Observer<String>() {
                    @Override
                    public void onChanged(String email) {
                        showSendReceiptSuccess(email);
                    }
                });
            }
        }

        ReceiptDetailViewModel presenter1 = getPresenter();
        if (presenter1 != null) {
            // The payload of the error event is ignored; any emission shows the same error toast.
            SingleLiveEvent errorLiveData = presenter1.getErrorLiveData2();
            if (errorLiveData != null) {
                errorLiveData.observe(getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public void onChanged(Object it) {
                        showSendReceiptError();
                    }
                });
            }
        }
    }

    /**
     * Fills the subtotal sheet: the basic fare and subtotal always, then optional rows using the
     * same active-flag pattern as populateReceipt. A null receipt leaves the sheet untouched and
     * attaches no click handler.
     */
    public final void populateSubTotalDetails() {
        final Receipt receipt = this.receipt;
        if (receipt != null) {
            String currencyISO = receipt.getCurrencyISO();
            TextView tvBasicFareValue = (TextView) getCachedView(R.id.tvBasicFareValue);
            tvBasicFareValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getFare()));
            TextView tvSubTotalValueSub = (TextView) getCachedView(R.id.tvSubTotalValueSub);
            tvSubTotalValueSub.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getSubTotal()));

            // An inactive service fee also hides the additional-services icon, which is the only
            // control in this code that opens the services dialog.
            if (receipt.getServiceActive()) {
                TextView tvAdditionalServicesValue = (TextView) getCachedView(R.id.tvAdditionalServicesValue);
                tvAdditionalServicesValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getServiceFee()));
            } else {
                TextView tvAdditionalServicesValue = (TextView) getCachedView(R.id.tvAdditionalServicesValue);
                tvAdditionalServicesValue.setVisibility(View.GONE);
                TextView tvTitleAdditionalServices = (TextView) getCachedView(R.id.tvTitleAdditionalServices);
                tvTitleAdditionalServices.setVisibility(View.GONE);
                View viewAdditional = getCachedView(R.id.viewAdditional);
                viewAdditional.setVisibility(View.GONE);
                ImageView imvAdditionalServices = (ImageView) getCachedView(R.id.imvAdditionalServices);
                imvAdditionalServices.setVisibility(View.GONE);
            }

            if (receipt.getHeavyTrafficActive()) {
                TextView tvHeavyTrafficValue = (TextView) getCachedView(R.id.tvHeavyTrafficValue);
                tvHeavyTrafficValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getHeavyTraffic()));
            } else {
                TextView tvHeavyTrafficValue = (TextView) getCachedView(R.id.tvHeavyTrafficValue);
                tvHeavyTrafficValue.setVisibility(View.GONE);
                TextView tvTitleHeavyTraffic = (TextView) getCachedView(R.id.tvTitleHeavyTraffic);
                tvTitleHeavyTraffic.setVisibility(View.GONE);
                View viewHeavyTraffic = getCachedView(R.id.viewHeavyTraffic);
                viewHeavyTraffic.setVisibility(View.GONE);
            }

            if (receipt.getOtherFeeActive()) {
                TextView tvOtherFeeValue = (TextView) getCachedView(R.id.tvOtherFeeValue);
                tvOtherFeeValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getOtherFees()));
            } else {
                TextView tvOtherFeeValue = (TextView) getCachedView(R.id.tvOtherFeeValue);
                tvOtherFeeValue.setVisibility(View.GONE);
                TextView tvTitleOtherFee = (TextView) getCachedView(R.id.tvTitleOtherFee);
                tvTitleOtherFee.setVisibility(View.GONE);
                View viewOther = getCachedView(R.id.viewOther);
                viewOther.setVisibility(View.GONE);
            }

            // Unlike the fee rows, both branches set visibility, so the detail text and its
            // divider end up visible exactly when the details string is non-empty.
            if (receipt.getOtherFeesDetails().length() > 0) {
                TextView tvOtherFeesDetail = (TextView) getCachedView(R.id.tvOtherFeesDetail);
                UiUtils.makeVisible(tvOtherFeesDetail);
                UiUtils.makeVisible(getCachedView(R.id.viewOtherDetail));
                tvOtherFeesDetail = (TextView) getCachedView(R.id.tvOtherFeesDetail);
                tvOtherFeesDetail.setText(receipt.getOtherFeesDetails());
            } else {
                TextView tvOtherFeesDetail = (TextView) getCachedView(R.id.tvOtherFeesDetail);
                UiUtils.gone(tvOtherFeesDetail);
                UiUtils.gone(getCachedView(R.id.viewOtherDetail));
            }

            // The row is hidden only when rush hour is inactive and the surcharge parameter is not
            // above zero. Example: rush hour off with a parameter of 1.5 still shows the row. The
            // amount displayed is always getRushHour().
            if (!receipt.getRushHourActive() && !(receipt.getSurchargeParameter() > 0)) {
                TextView tvSurchargeValue = (TextView) getCachedView(R.id.tvSurchargeValue);
                tvSurchargeValue.setVisibility(View.GONE);
                TextView tvTitleSurcharge = (TextView) getCachedView(R.id.tvTitleSurcharge);
                tvTitleSurcharge.setVisibility(View.GONE);
                View viewSurcharge = getCachedView(R.id.viewSurcharge);
                viewSurcharge.setVisibility(View.GONE);
            } else {
                TextView tvSurchargeValue = (TextView) getCachedView(R.id.tvSurchargeValue);
                tvSurchargeValue.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, receipt.getRushHour()));
            }

            // Mirrors the minimum label in populateReceipt for the copy inside the sheet, with the
            // same exact-1 rule.
            if (receipt.isMinimum() == 1) {
                TextView tvMinimumSub = (TextView) getCachedView(R.id.tvMinimumSub);
                tvMinimumSub.setVisibility(View.VISIBLE);
            } else {
                TextView tvMinimumSub = (TextView) getCachedView(R.id.tvMinimumSub);
                tvMinimumSub.setVisibility(View.GONE);
            }

            ImageView imvAdditionalServices = (ImageView) getCachedView(R.id.imvAdditionalServices);
            // The listener is attached even when the icon was hidden above. A null or empty
            // services list makes the click do nothing.
            UiUtils.addOnClick(imvAdditionalServices, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View it) {
                    List<BookService> additionalServices = receipt.getAdditionalServices();
                    if (additionalServices != null && !additionalServices.isEmpty()) {
                        showAdditionalServicesDialog();
                    }
                    return Unit.INSTANCE;
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    public final void showAdditionalServicesDialog() {
        Receipt receipt = this.receipt;
        if (receipt != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AlertDialog.Builder builder = UiUtils.getBuilder(activity);
                View filterView = this.getLayoutInflater().inflate(R.layout.add_services_fee_dialog, null);
                ListView lvAdditionalService = (ListView) filterView.findViewById(R.id.lvAddiFees);
                Button btnBack = (Button) filterView.findViewById(R.id.btnBack);
                Context context = this.getContext();
                String currencyISO = receipt.getCurrencyISO();
                ArrayAdapter adapter = new AdditionalServicesCompletedAdapter(context, currencyISO);
                List<BookService> additionalServices = receipt.getAdditionalServices();
                // The list is added as it is; the only caller shown checks that it is non-null and
                // non-empty first.
                adapter.addAll(additionalServices);
                lvAdditionalService.setAdapter(adapter);
                builder.setView(filterView);
                final AlertDialog addlDialog = builder.create();
                addlDialog.setCanceledOnTouchOutside(false);
                UiUtils.addOnClick(btnBack, new Function1<View, Unit>() {
                    @Override
                    public Unit invoke(View it) {
                        addlDialog.dismiss();
                        return Unit.INSTANCE;
                    }
                });
                addlDialog.show();
            }
        }
    }

    @SuppressLint("InflateParams")
    public final void showSendMailDialog() {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = null;
        if (activity != null) {
            builder = UiUtils.getBuilder(activity);
        }
        View filterView = this.getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
        final EditText edtEmail = (EditText) filterView.findViewById(R.id.edtMail);
        final Button btnSend = (Button) filterView.findViewById(R.id.btnSend);
        Button btnCancel = (Button) filterView.findViewById(R.id.btnCancel);
        ImageView imvClean = (ImageView) filterView.findViewById(R.id.imvClean);
        if (builder != null) {
            builder.setView(filterView);
        }

        final AlertDialog dialog;
        if (builder != null) {
            dialog = builder.create();
        } else {
            dialog = null;
        }

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }

        UiUtils.addOnClick(btnSend, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                String email = edtEmail.getText().toString().trim();
                Receipt receipt = ReceiptDetailFragment.this.receipt;
                // The trimmed address, the receipt's book id and the constant 2 go to the
                // presenter. The dialog is dismissed immediately, before any result.
                getPresenter().sendMailReceipt(email, receipt.getBookId(), 2);
                if (dialog != null) {
                    dialog.dismiss();
                }
                return Unit.INSTANCE;
            }
        });

        UiUtils.addOnClick(btnCancel, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return Unit.INSTANCE;
            }
        });

        UiUtils.addOnClick(imvClean, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                // Clearing the text also disables Send directly, rather than waiting for the text
                // listener.
                edtEmail.getText().clear();
                btnSend.setEnabled(false);
                return Unit.INSTANCE;
            }
        });

        UiUtils.addTextChangeListener(edtEmail, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String it) {
                // Re-validated on every text change, so Send is enabled only while the current
                // text passes EmailValidator. This check sees the untrimmed text, while sending
                // trims it.
                btnSend.setEnabled(EmailValidator.INSTANCE.isValid(it));
                return Unit.INSTANCE;
            }
        });

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Does nothing when the fragment is detached; the toast text comes from the send_receipt_error
     * resource.
     */
    public final void showSendReceiptError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UiUtils.showToastRes(activity, R.string.send_receipt_error, false);
        }
    }

    /**
     * The address delivered by the email event is inserted into the send_receipt_ok string;
     * nothing is shown when the fragment is detached.
     */
    public final void showSendReceiptSuccess(String email) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String message = getString(R.string.send_receipt_ok, email);
            UiUtils.showPinnedToastText(activity, message, false);
        }
    }

    @Override
    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * The first lookup of an id, for example tvTotal, runs findViewById on the root view and
     * stores the result, and later calls return the stored view without searching. With no root
     * view it returns null and stores nothing, so a later call can still succeed.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown so views from the destroyed hierarchy are not returned once
        // a new view is created.
        clearViewCache();
    }
}
