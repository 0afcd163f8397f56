/*
 * Shows a booking's final receipt, lets the driver edit the toll, tip and tax rows, and sends the
 * completion request through the BooksViewModel returned by getPresenter. onViewCreated must run
 * first. It fills bookId, tabSize and recipient from saved state or arguments, binds the bottom
 * sheet, and then either hands the screen to a recipient fragment or loads the Receipt that most
 * other methods read from the receipt field. A completion starts at processPayment, may pass
 * through the amount, change or top-up dialogs, and ends in confirmPaymentFlow, which builds a
 * JSON payload for the view model. Results arrive as Otto events in onPaymentResponse and
 * onPaymentTypeChanged; these open the completed screen, or showPaymentFailedDialog with its
 * retry, partial, cash and top-up paths. An SOS dialog, fed by the alerts observer, reports the
 * location and dials a number.
 */
package unnamed;

import android.graphics.Bitmap;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.main.MainActivity;
import com.ralvalix.driver.ui.messages.MessagesActivity;
import com.mivitra.applecabs.driver.R;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * The presenter is typed by the BooksViewModel argument and read through getPresenter. Most
 * methods assert it with checkNotNull, so calling them while it is null throws rather than doing
 * nothing. A few paths tolerate null: updateSosButtons, the location callbacks and the observer
 * setup in onViewCreated.
 */
public final class PaymentFragment extends AppFragment<BooksViewModel> {

    /**
     * Factory that creates instances with bookId, recipient and tabSize packed into the arguments
     * bundle that onViewCreated reads back. The null argument only selects the marker constructor.
     */
    public static final PaymentFragmentFactory companion = new PaymentFragmentFactory(null);

    /**
     * Booking id behind every lookup on the view model. It is set only in onViewCreated. Any read
     * before that goes through a null check that throws UninitializedPropertyAccessException under
     * the name bookId.
     */
    public String bookId;
    /**
     * Receipt for this booking. It is null until onViewCreated finds a cached one or loadReceipt
     * delivers one. While a recipient fragment is shown it stays null, which sends
     * confirmPaymentFlow down the createPaymentRequest path and makes getTotalAmount fall back to
     * the ETA fare. Several dialogs assert it non-null and throw if opened without it.
     */
    public Receipt receipt;
    /**
     * True when the view model returns a service for type cash. It is computed as the last step of
     * onViewCreated and read by the No button of the failure sheet, which uses it to decide
     * whether the cash button is shown.
     */
    public boolean cashEnabled;
    /**
     * Delivery stop this screen completes, restored in onViewCreated. When it is set, a recipient
     * fragment replaces the receipt view. Its order is sent in the ETA payload and matched against
     * completeDelivery results.
     */
    public DeliveryTask.Stop recipient;
    public AlertDialog sosDialog;
    /**
     * Number the SOS call button dials. hasEmergencyNumber and onViewCreated fill it from
     * getCurrentTripId and fall back to getPassengerName only when the first value is an empty
     * string. It can become null.
     */
    public String emergencyNumber = "";
    /**
     * Amount-entry dialog. It is kept after cancel so the change dialog's Cancel button can show
     * it again with its last input.
     */
    public AlertDialog excessDialog;
    /**
     * Behaviour of the contain_sub bottom sheet, assigned in onViewCreated. Methods that read it
     * throw UninitializedPropertyAccessException under the name behavior while it is still null.
     */
    public BottomSheetBehavior<?> sheetBehavior;
    /**
     * Passed to the recipient fragment and saved across recreation. It is read with getInt, so a
     * missing key yields 0.
     */
    public Integer tabSize = 0;
    /**
     * App-side payment type. It is taken from the book in onViewCreated and replaced by
     * onPaymentTypeChanged. mapPaymentCode converts it into the code sent in requests, and
     * getPaymentMethodStringRes converts it into the label shown on screen.
     */
    public Integer paymentType;
    public RecyclerView contactsList;
    /**
     * Part of the receipt total already covered. refreshBookDetails computes it as total minus
     * remaining amount, and updateWarningBalance subtracts it from getTotalAmount.
     */
    public double paidAmount;
    /**
     * Only one countdown runs at a time. startPaymentCountdown cancels the previous timer before
     * replacing it, and both onDestroyView and showPaymentFailedDialog cancel it too.
     */
    public CountDownTimer countDownTimer;
    public AlertDialog changeDialog;
    /**
     * Set when a cash completion is chosen and never cleared in this class. Once it is true,
     * isPartnerPaymentRequired returns true for every later attempt on an auto-assigned booking,
     * which routes those attempts through the amount dialog.
     */
    public boolean cashSelected;
    /**
     * The alerts observer fills this list in place with clear and addAll. showSosDialog hands the
     * same instance to ContactsAdapter, so the observer and the adapter share one list object.
     */
    public final List<EmergencyContact> emergencyContacts = new ArrayList<>();
    public Double enteredAmount = 0.0;
    /**
     * Fee editor currently shown. Each call to showEditFeeDialog replaces it, and a ChatMessage
     * event cancels it.
     */
    public Dialog editDialog;
    /**
     * Last payment-failure sheet. It is cancelled before a new one opens, on a payment type
     * change, and in onDestroyView.
     */
    public Dialog failureDialog;
    /**
     * Map from view id to the view found for it. getCachedView creates it lazily and
     * clearViewCache empties it when the view is destroyed.
     */
    public HashMap viewCache;

    @Inject
    public PaymentFragment() {
    }

    /**
     * Callers disable some buttons before calling; when the timer finishes it enables all six and
     * restores the second button's label. Any button may be null. Callers pass the buttons in the
     * order btnYes, btnNo, btnPartial, btnCash, btnResend, btnTopUp. As a result, the parameter
     * named cash receives btnNo and is the button that shows the seconds left. Ticks come every
     * 1000 ms.
     */
    public final void startPaymentCountdown(final Button resend, final Button cash, final Button exCard, final Button complete, final Button tollFee, final Button cc, long timeMs) {
        CountDownTimer countDownTimer2 = this.countDownTimer;
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        CountDownTimer countDownTimer3 = new CountDownTimer(timeMs, 1000) {
            @Override // android.os.CountDownTimer
            public void onTick(long j) {
                // Fragment.getString needs an attached context, so ticks are skipped while there
                // is no activity. onFinish has no such check.
                if (PaymentFragment.this.getActivity() == null) {
                    return;
                }
                // Converts the remaining milliseconds to whole seconds, truncating. For example,
                // 25400 ms gives 25, shown with %02d as the other-methods label followed by (25);
                // 4900 ms gives (04).
                long millisUntilFinished = TimeUnit.MILLISECONDS.toSeconds(j);
                if (cash != null) {
                    String format = String.format("%s (%02d)", Arrays.copyOf(new Object[]{PaymentFragment.this.getString(R.string.other_methods), Long.valueOf(millisUntilFinished)}, 2));
                    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                    cash.setText(format);
                }
            }

            @Override // android.os.CountDownTimer
            public void onFinish() {
                // Runs when the time is up. It re-enables every button passed in, whichever ones
                // the caller disabled, and resets the second button to the plain other-methods
                // label.
                Button button = resend;
                if (button != null) {
                    button.setEnabled(true);
                }
                Button button2 = complete;
                if (button2 != null) {
                    button2.setEnabled(true);
                }
                Button button3 = cash;
                if (button3 != null) {
                    button3.setEnabled(true);
                }
                Button button4 = exCard;
                if (button4 != null) {
                    button4.setEnabled(true);
                }
                Button button5 = tollFee;
                if (button5 != null) {
                    button5.setEnabled(true);
                }
                Button button6 = cc;
                if (button6 != null) {
                    button6.setEnabled(true);
                }
                Button button7 = cash;
                if (button7 != null) {
                    button7.setText(R.string.other_methods);
                }
            }
        };
        this.countDownTimer = countDownTimer3;
        if (countDownTimer3 != null) {
            countDownTimer3.start();
        }
    }

    /**
     * Default-argument bridge. Bit 64 marks the seventh argument as omitted and replaces it with
     * 30000 ms. So a call that passes 0L with mask 64, as the No button does, still counts down 30
     * seconds. The trailing Object is ignored.
     */
    public static void startPaymentCountdownWithDefault(
            PaymentFragment paymentFragment, Button button, Button button2, Button button3, Button button4, Button button5, Button button6, long j, int i, Object obj) {
        if ((i & 64) != 0) {
            j = 30000L;
        }
        paymentFragment.startPaymentCountdown(button, button2, button3, button4, button5, button6, j);
    }

    /**
     * Opens the completed-booking screen for bookId with the book_completed message, and does
     * nothing when detached. It runs when completeDelivery reports this booking and this stop.
     */
    public final void openCompletedBook() {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        Intrinsics.checkNotNullExpressionValue(context, "activity ?: return");
        BooksActivity.Companion companion2 = BooksActivity.Companion;
        String str = this.bookId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        }
        String string = getString(R.string.book_completed);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.book_completed)");
        startActivity(companion2.newCompleteIntent(context, str, string, null));
    }

    /**
     * Starts the main screen and finishes the host activity. It is reached after a book update
     * reports status -2 or -1. The activity is read once, so both calls act on the same instance.
     */
    public final void openMainScreen() {
        Activity context = getActivity();
        if (context == null) {
            return;
        }
        Intrinsics.checkNotNullExpressionValue(context, "activity ?: return");
        context.startActivity(MainActivity.newIntent(getContext(), Boolean.FALSE));
        context.finish();
    }

    /**
     * Opens the fee adjustment sheet, or returns at once when there is no receipt. The receipt is
     * stored in the view model with putReceipt(bookId, receipt, true) before the FeeAdjustFragment
     * is attached; that fragment is given only the bookId. The sheet is then expanded (state 3,
     * STATE_EXPANDED), and the ticket-ready observer collapses it again.
     */
    public final void showBillSubFragment() {
        Receipt receipt2 = this.receipt;
        if (receipt2 == null) {
            return;
        }
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        BooksViewModel booksViewModel = presenter;
        String str = this.bookId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        }
        booksViewModel.putReceipt(str, receipt2, true);
        FeeAdjustFragment feeAdjustFragment = new FeeAdjustFragment();
        String str2 = this.bookId;
        if (str2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        }
        feeAdjustFragment.setBookId(str2);
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        // The sheet content is replaced rather than added, so repeated taps keep a single fee
        // fragment in contain_sub.
        childFragmentManager.beginTransaction().replace(R.id.contain_sub, feeAdjustFragment).commit();
        BottomSheetBehavior<?> bottomSheetBehavior = this.sheetBehavior;
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(3);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("behavior");
            throw null;
        }
    }

    /**
     * Returns the value of the first CreditWallet from getDriverMessages whose currency ISO equals
     * the receipt's, or 0 when none matches. A null or empty list returns 0 without touching the
     * receipt. A non-empty list with no receipt throws at checkNotNull. For example, wallets USD 5
     * and EUR 12 with an EUR receipt give 12.
     */
    public final double getPaidCurrencyValue() {
        Object obj;
        double d = 0.0d;
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        Iterable driverMessages = presenter.getDriverMessages();
        if (driverMessages == null) {
            return 0.0d;
        }
        Iterator it = driverMessages.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            String currencyISO = ((CreditWallet) obj).getCurrencyISO();
            Receipt localReceiptChanged = this.receipt;
            Intrinsics.checkNotNull(localReceiptChanged);
            if (Intrinsics.areEqual(currencyISO, localReceiptChanged.getCurrencyISO())) {
                break;
            }
        }
        CreditWallet creditWallet = (CreditWallet) obj;
        if (creditWallet != null) {
            d = creditWallet.getValue();
        }
        return d;
    }

    /**
     * When the sheet is expanded (3), this collapses it to state 4 (STATE_COLLAPSED) and returns
     * true. In any other state it returns false. It throws if the sheet behaviour was never
     * assigned.
     */
    @Override
    public boolean allowsBackNavigation() {
        BottomSheetBehavior<?> bottomSheetBehavior = this.sheetBehavior;
        if (bottomSheetBehavior != null) {
            if (bottomSheetBehavior.getState() != 3) {
                return false;
            }
            BottomSheetBehavior<?> bottomSheetBehavior2 = this.sheetBehavior;
            if (bottomSheetBehavior2 != null) {
                bottomSheetBehavior2.setState(4);
                return true;
            }
            Intrinsics.throwUninitializedPropertyAccessException("behavior");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("behavior");
        throw null;
    }

    /**
     * True only for auto-assigned bookings, and then only in one of two cases. Either cash was
     * chosen earlier (cashSelected), or the type is 1, the booking source is outside the nine
     * listed sources, and the booking type is asap or reservation. Matching uses list contains, so
     * it is case-sensitive, a null source counts as unlisted, and a null booking type never
     * matches.
     */
    public final boolean isPartnerPaymentRequired() {
        ArrayList paymentReqList = CollectionsKt.arrayListOf(new String[]{"CC", "Partner", "mDispatcher", "Kiosk", "API", "dmc", "corp", "Car-hailing", "Web booking"});
        ArrayList deliveryTypeList = CollectionsKt.arrayListOf(new String[]{"asap", "reservation"});
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        boolean isAutoAssign = presenter.isAutoAssign();
        if (isAutoAssign) {
            if (this.cashSelected) {
                return true;
            }
            Integer num = this.paymentType;
            if (num != null && num.intValue() == 1) {
                Receipt receipt2 = this.receipt;
                // Examples with auto-assign on, cashSelected false and type 1: source Web booking
                // gives false because that source is listed; a null source with type asap gives
                // true.
                if (!CollectionsKt.contains(paymentReqList, receipt2 != null ? receipt2.getBookFrom() : null)) {
                    Receipt receipt3 = this.receipt;
                    if (CollectionsKt.contains(deliveryTypeList, receipt3 != null ? receipt3.getTypeBooking() : null)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Closes the SOS dialog, then dials only a non-empty number; null or empty input just closes
     * the dialog.
     */
    public final void showMessageAndDismiss(String str) {
        AlertDialog alertDialog = this.sosDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (str == null) {
            return;
        }
        if (str.length() > 0) {
            dialPhone(str);
        }
    }

    /**
     * Asks for the location. If one arrives while the fragment is added, it reports latitude,
     * longitude and bookId through callSOSToCC. A null location or a missing presenter sends
     * nothing. It runs before each SOS dial and on the command-center button.
     */
    public final void requestLocationUpdate() {
        requestLocation(value -> {
            Location location = (Location) value;
            if (location != null && PaymentFragment.this.isAdded()) {
                BooksViewModel model = PaymentFragment.this.getPresenter();
                if (model != null) {
                    String currentBookId = PaymentFragment.this.bookId;
                    if (currentBookId == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("bookId");
                        throw null;
                    }
                    model.callSOSToCC(location.getLatitude(), location.getLongitude(), currentBookId);
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Shows both SOS icons only when hasPendingUpdates returns TRUE. A null presenter, a null
     * result or false hides both. It is called once from onViewCreated.
     */
    public final void updateSosButtons() {
        BooksViewModel presenter = getPresenter();
        Boolean hasPendingUpdates = presenter != null ? presenter.hasPendingUpdates() : null;
        if (hasPendingUpdates != null && hasPendingUpdates.booleanValue()) {
            ImageView imageView = (ImageView) getCachedView(R.id.imgSOS);
            Intrinsics.checkNotNullExpressionValue(imageView, "imgSOS");
            UiUtils.makeVisible(imageView);
            ImageView imageView2 = (ImageView) getCachedView(R.id.imgSOS2);
            Intrinsics.checkNotNullExpressionValue(imageView2, "imgSOS2");
            UiUtils.makeVisible(imageView2);
            return;
        }
        ImageView imageView3 = (ImageView) getCachedView(R.id.imgSOS);
        Intrinsics.checkNotNullExpressionValue(imageView3, "imgSOS");
        UiUtils.gone(imageView3);
        ImageView imageView4 = (ImageView) getCachedView(R.id.imgSOS2);
        Intrinsics.checkNotNullExpressionValue(imageView4, "imgSOS2");
        UiUtils.gone(imageView4);
    }

    /**
     * Recomputes the total from the given subtotal d plus the airport flag, the toll fee and the
     * currency settings from getAddressDetail, and writes it to tvTotal. It returns false when
     * there is no receipt, when there is no activity, or when offline mode is on and the total
     * exceeds getDistanceTo for the currency; otherwise it returns true. For example, offline with
     * a total of 120 and a limit of 100, it shows the over-limit message naming 100 and returns
     * false.
     */
    public final boolean checkPaymentLimit(double d) {
        if (this.receipt == null) {
            return false;
        }
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        double totalExWallet = this.receipt.getTotal(d, this.receipt.getAirportActive(), this.receipt.getTollFee(), presenter.getAddressDetail(this.receipt.getCurrencyISO()));
        // The total label is updated before the activity check, so it changes even when the method
        // then returns false for lack of an activity.
        TextView tvTotal = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTotal);
        Intrinsics.checkNotNullExpressionValue(tvTotal, "tvTotal");
        tvTotal.setText(CurrencyHelper.INSTANCE.formatCurrency(this.receipt.getCurrencyISO(), totalExWallet));
        FragmentActivity context2 = getActivity();
        if (context2 == null) {
            return false;
        }
        Intrinsics.checkNotNullExpressionValue(context2, "activity ?: return false");
        BooksViewModel presenter2 = getPresenter();
        Intrinsics.checkNotNull(presenter2);
        // The limit applies only in offline mode; online, any total passes.
        if (presenter2.isOfflineMode()) {
            BooksViewModel presenter3 = getPresenter();
            Intrinsics.checkNotNull(presenter3);
            double limit = presenter3.getDistanceTo(this.receipt.getCurrencyISO());
            if (totalExWallet > limit) {
                String string = getString(R.string.payment_over_limit, CurrencyHelper.INSTANCE.formatCurrency(this.receipt.getCurrencyISO(), limit));
                Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026re)\n                    )");
                UiUtils.showMessageText(context2, string);
                return false;
            }
        }
        return true;
    }

    /**
     * Entry point for every completion button. When isPartnerPaymentRequired holds and a receipt
     * exists, the amount dialog opens instead and bool is ignored. Otherwise confirmPaymentFlow
     * runs with no received or transferred amount. z marks a partial payment and num is the app
     * payment type.
     */
    public final void processPayment(final boolean z, final Integer num, final Boolean bool) {
        Receipt localReceiptChanged;
        if (isPartnerPaymentRequired() && this.receipt != null) {
            localReceiptChanged = this.receipt;
            Intrinsics.checkNotNull(localReceiptChanged);
            double enteredAmountInApp = this.receipt.getSubTotal();
            BooksViewModel presenter = getPresenter();
            Intrinsics.checkNotNull(presenter);
            // The receipt total is stored as enteredAmount, so showInputExcessDialog prefills it.
            // For example, a subtotal of 70 plus 12.5 in fees gives 82.5, shown in the field as
            // 82.5.
            enteredAmount = localReceiptChanged.getTotal(enteredAmountInApp, this.receipt.getAirportActive(), this.receipt.getTollFee(), presenter.getAddressDetail(this.receipt.getCurrencyISO()));
            showInputExcessDialog(z, num);
            return;
        }

        confirmPaymentFlow(z, num, bool, null, null);
    }

    /**
     * Default-argument bridge. Bit 4 marks bool as omitted and sets it to null, which makes
     * confirmPaymentFlow show the yes-only confirmation. Every button in this class calls it with
     * mask 4.
     */
    public static void processPaymentWithDefault(PaymentFragment paymentFragment, boolean z, Integer num, Boolean bool, int i, Object obj) {
        if ((i & 4) != 0) {
            bool = null;
        }
        paymentFragment.processPayment(z, num, bool);
    }

    /**
     * Completion path used when there is no receipt. It builds the ETA fare payload for the mapped
     * payment code and passes the book, the payload and the recipient to completeDelivery. Nothing
     * happens if the book is not found.
     */
    public final void createPaymentRequest(boolean z, Integer num) {
        int paymentMethod = this.mapPaymentCode(num);
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        BooksViewModel booksViewModel = presenter;
        String str = this.bookId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        }
        Book book = booksViewModel.getBook(str);

        if (book != null) {
            JSONObject payment = this.buildEtaFareJson(book, paymentMethod, z);
            BooksViewModel presenter2 = getPresenter();
            Intrinsics.checkNotNull(presenter2);
            BooksViewModel booksViewModel2 = presenter2;
            LiveData liveData = booksViewModel2.completeDelivery(book, payment, this.recipient);
            // The result pair carries a booking id and a stop order. The completed screen opens
            // only when both match this screen's bookId and the recipient's order. With no
            // recipient the order is null, so only a null second value matches. The observer is
            // tied to the view lifecycle.
            liveData.observe(getViewLifecycleOwner(), value -> {
                Pair pair = (Pair) value;
                String currentBookId = this.bookId;
                if (currentBookId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bookId");
                    throw null;
                }
                if (Intrinsics.areEqual(currentBookId, (String) pair.getFirst())) {
                    Integer second = (Integer) pair.getSecond();
                    DeliveryTask.Stop stop = this.recipient;
                    if (Intrinsics.areEqual(second, stop != null ? stop.getOrder() : null)) {
                        openCompletedBook();
                    }
                }
            });
        }
    }

    /**
     * Final step before completion. Without a receipt it switches to createPaymentRequest.
     * Otherwise the subtotal must pass checkPaymentLimit, a confirmation text is chosen, and the
     * payload from buildPaymentPayload goes to complete. Non-null d and d2 become receivedAmount
     * and transferredAmount.
     */
    public final void confirmPaymentFlow(final boolean z, final Integer num, final Boolean bool, final Double d, final Double d2) {
        if (receipt == null) {
            createPaymentRequest(z, num);
            return;
        }
        if (!checkPaymentLimit(receipt.getSubTotal())) {
            return;
        }
        // For Car-hailing bookings (case-insensitive), type 1 gets a cash-specific text and type 6
        // an external-card text. Every other case uses confirm_complete.
        boolean equals2 = StringsKt.equals("Car-hailing", receipt.getBookFrom(), true);
        int i = R.string.confirm_complete;
        if (equals2) {
            if (num != null) {
                if (num.intValue() == 1) {
                    i = R.string.confirm_complete_cash;
                } else if (num.intValue() == 6) {
                    i = R.string.confirm_complete_external_card;
                }
            }
        }
        // The code is mapped before the dialog opens so the lambda captures it; for example, type
        // 6 becomes 3.
        final int mapPaymentCode = mapPaymentCode(num);
        // A null bool asks for confirmation first, and the payload is built only on Yes, from the
        // receipt as it is at that moment. Any non-null bool, TRUE or FALSE, completes at once.
        // Without an activity the null branch does nothing.
        if (bool == null) {
            FragmentActivity context2 = getActivity();
            if (context2 == null) {
                return;
            }
            UiUtils.showConfirmYesOnly(context2, i, () -> {
                if (!isAdded()) {
                    return Unit.INSTANCE;
                }
                JSONObject buildPaymentPayload = buildPaymentPayload(mapPaymentCode, z, d, d2);
                BooksViewModel presenter3 = getPresenter();
                Intrinsics.checkNotNull(presenter3);
                BooksViewModel booksViewModel = presenter3;
                booksViewModel.complete(buildPaymentPayload);
                return Unit.INSTANCE;
            });
        } else {
            JSONObject buildPaymentPayload = buildPaymentPayload(mapPaymentCode, z, d, d2);
            BooksViewModel presenter3 = getPresenter();
            Intrinsics.checkNotNull(presenter3);
            BooksViewModel booksViewModel = presenter3;
            booksViewModel.complete(buildPaymentPayload);
        }
    }

    /**
     * Default-argument bridge. Bit 4 clears bool, bit 8 clears d and bit 16 clears d2. For
     * example, mask 24 clears both amounts, while mask 16 with d set keeps d as receivedAmount and
     * drops d2.
     */
    public static void confirmPaymentFlowWithDefault(
            PaymentFragment paymentFragment, boolean z, Integer num, Boolean bool, Double d, Double d2, int i, Object obj) {
        if ((i & 4) != 0) {
            bool = null;
        }
        if ((i & 8) != 0) {
            d = null;
        }
        if ((i & 16) != 0) {
            d2 = null;
        }
        paymentFragment.confirmPaymentFlow(z, num, bool, d, d2);
    }

    /**
     * Opens the single-value editor for a fee row. i is 1 for the toll fee (titled shopping bill
     * for superHelper car types) and 2 for the tip; any other value means tax, and the tax row
     * passes 3. It returns early without a receipt and cancels an editor that is already showing.
     * On Edit, the value is written to the receipt, the subtotal recomputed, the ticket saved and
     * tv updated.
     */
    @SuppressLint("InflateParams")
    public final void showEditFeeDialog(double d, final int i, final TextView tv) {
        if (receipt == null) {
            return;
        }
        Dialog dialog = this.editDialog;
        if (dialog != null && dialog.isShowing()) {
            Dialog dialog2 = this.editDialog;
            Intrinsics.checkNotNull(dialog2);
            dialog2.cancel();
        }
        View findViewById = getLayoutInflater().inflate(R.layout.payment_edit_dialog, null);
        TextView tvTitle = (TextView) findViewById.findViewById(R.id.tvTitle);
        // The prefill is blank for zero or negative values. Otherwise a trailing .0 is removed, so
        // 15.0 shows as 15 and 12.5 stays 12.5.
        String str = d > 0.0d ? String.valueOf(d) : "";
        if (StringsKt.endsWith(str, ".0", false)) {
            str = StringsKt.replace(str, ".0", "", false);
        }
        final EditText edtOtherFee = (EditText) findViewById.findViewById(R.id.edtOtherFee);
        final View btnEdit = findViewById.findViewById(R.id.btnEdit);
        View btnCancel = findViewById.findViewById(R.id.btnCancel);
        View imvClean = findViewById.findViewById(R.id.imvClean);
        final boolean tollFeeLimitDriverInputActive;
        // The driver input limit applies only to the toll row; for tip and tax it is false.
        // tollFeeDriverCanInput is read for every row but only matters when i is 1.
        if (i == 1) {
            Intrinsics.checkNotNull(this.receipt);
            tollFeeLimitDriverInputActive = this.receipt.getTollFeeLimitDriverInputActive();
        } else {
            tollFeeLimitDriverInputActive = false;
        }
        Intrinsics.checkNotNull(this.receipt);
        final double tollFeeDriverCanInput = this.receipt.getTollFeeDriverCanInput();
        Intrinsics.checkNotNullExpressionValue(imvClean, "imvClean");
        UiUtils.addOnClick(imvClean, it -> {
            edtOtherFee.setText("");
            return Unit.INSTANCE;
        });
        Intrinsics.checkNotNullExpressionValue(tvTitle, "tvTitle");
        String str2;
        if (i == 1) {
            Intrinsics.checkNotNull(this.receipt);
            if (StringsKt.equals(this.receipt.getCarTypeService(), "superHelper", false)) {
                str2 = getString(R.string.shopping_bill);
            } else {
                str2 = getString(R.string.toll_fee);
            }
        } else if (i != 2) {
            str2 = getString(R.string.tax);
        } else {
            str2 = getString(R.string.tip);
        }
        tvTitle.setText(str2);
        Intrinsics.checkNotNullExpressionValue(edtOtherFee, "edtOtherFee");
        UiUtils.addTextChangeListener(edtOtherFee, s -> {
            // A toll fee above the driver's input limit cannot be saved
            String input = edtOtherFee.getText().toString();
            boolean valid = input.length() > 0 && !input.equals(".");
            // For example, with the limit active and tollFeeDriverCanInput at 20, Edit is enabled
            // for 20 and disabled for 20.5. Empty text or a lone dot disables it for every row.
            if (valid && tollFeeLimitDriverInputActive) {
                valid = Double.parseDouble(input) <= tollFeeDriverCanInput;
            }
            btnEdit.setEnabled(valid);
            return Unit.INSTANCE;
        });
        edtOtherFee.setText(str);
        edtOtherFee.setSelection(str.length());
        // Without an activity or a builder the method stops here. The inflated view goes unused
        // and editDialog keeps its previous value.
        FragmentActivity contextNotNull = getActivity();
        if (contextNotNull == null) {
            return;
        }
        AlertDialog.Builder builder = UiUtils.getBuilder(contextNotNull);
        if (builder == null) {
            return;
        }
        builder.setView(findViewById);
        final AlertDialog showDialog = builder.show();
        Intrinsics.checkNotNullExpressionValue(btnEdit, "btnEdit");
        // Parses the field and stores the value with setTollFee, setTipEdit or setTaxEdit, chosen
        // by i. refreshSubTotalWithMinimum then recomputes the subtotal and reports whether the
        // payment limit still passes.
        UiUtils.addOnClick(btnEdit, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            double parseAmount = Double.parseDouble(edtOtherFee.getText().toString());
            boolean shouldDismiss;
            if (i != 1) {
                if (i != 2) {
                    Receipt taxReceipt = this.receipt;
                    Intrinsics.checkNotNull(taxReceipt);
                    taxReceipt.setTaxEdit(parseAmount);
                    shouldDismiss = refreshSubTotalWithMinimum();
                } else {
                    Receipt tipReceipt = this.receipt;
                    Intrinsics.checkNotNull(tipReceipt);
                    tipReceipt.setTipEdit(parseAmount);
                    shouldDismiss = refreshSubTotalWithMinimum();
                }
            } else {
                Receipt tollReceipt = this.receipt;
                Intrinsics.checkNotNull(tollReceipt);
                tollReceipt.setTollFee(parseAmount);
                shouldDismiss = refreshSubTotalWithMinimum();
            }
            BooksViewModel model = this.getPresenter();
            Intrinsics.checkNotNull(model);
            BooksViewModel booksViewModel = model;
            Intrinsics.checkNotNull(this.receipt);
            booksViewModel.saveTicket(this.receipt);
            Intrinsics.checkNotNull(this.receipt);
            tv.setText(CurrencyHelper.INSTANCE.formatCurrency(this.receipt.getCurrencyISO(), parseAmount));
            // The value is saved and shown even when the limit check fails. In that case only the
            // dialog stays open, so another value can be entered.
            if (shouldDismiss) {
                showDialog.cancel();
            }
            return Unit.INSTANCE;
        });
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        // Cancel leaves the receipt untouched and also calls hideLoading.
        UiUtils.addOnClick(btnCancel, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            showDialog.cancel();
            hideLoading();
            return Unit.INSTANCE;
        });
        this.editDialog = showDialog;
        showKeyboardFor(edtOtherFee);
    }

    /**
     * Sets emergencyNumber from getCurrentTripId, uses getPassengerName only when that first value
     * is exactly empty, and returns whether the result is non-empty. A null first value stays null
     * and returns false. An empty first value followed by a non-empty second one returns true.
     */
    public final boolean hasEmergencyNumber() {
        BooksViewModel presenter = getPresenter();
        String str = presenter != null ? presenter.getCurrentTripId() : null;
        emergencyNumber = str;
        if (str != null && str.length() == 0) {
            BooksViewModel presenter2 = getPresenter();
            emergencyNumber = presenter2 != null ? presenter2.getPassengerName() : null;
        }
        return emergencyNumber != null && emergencyNumber.length() > 0;
    }

    /**
     * Serializes only the book's active services into a JSONArray. A missing book or a null
     * service list yields an empty array. Each service goes through Gson to a string and back into
     * a JSONObject, so its keys follow Gson's field naming. JSON errors are rethrown unchecked
     * through sneakyThrow.
     */
    public final JSONArray buildServicesJson() {
        try {
            JSONArray array = new JSONArray();
            BooksViewModel presenter = getPresenter();
            Intrinsics.checkNotNull(presenter);
            BooksViewModel booksVm = presenter;
            String str = this.bookId;
            if (str == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bookId");
                throw null;
            }
            Book book = booksVm.getBook(str);
            if (book != null) {
                Iterable services = book.getServices();
                if (services != null) {
                    ArrayList arrayList = new ArrayList<>();
                    for (Object next : services) {
                        if (((BookService) next).getActive()) {
                            arrayList.add(next);
                        }
                    }
                    for (Object service : arrayList) {
                        array.put(new JSONObject(new Gson().toJson(service)));
                    }
                }
            }
            return array;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final JSONObject buildEtaFareJson(Book book, int i, boolean z) {
        try {
            JSONObject jsonObject = new JSONObject();
            ETAFare etaFare = book.getEtaFare();
            // Without an ETA fare the payload is an empty object, so not even bookId or the
            // payment type is sent.
            if (etaFare == null) {
                return new JSONObject();
            }
            String str = this.bookId;
            if (str == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bookId");
                throw null;
            }
            jsonObject.put("bookId", str);
            DeliveryTask.Stop stop = this.recipient;
            // org.json removes a key whose value is null. So without a recipient, or when its
            // order is null, the order key is absent rather than set to null.
            jsonObject.put("order", stop != null ? stop.getOrder() : null);
            jsonObject.put("paymentType", i);
            jsonObject.put("driverAppVersion", "4.6.4700");
            jsonObject.put("isPartialPayment", z);
            jsonObject.put("currencyIOS", book.getCurrencyISO());
            jsonObject.put("vehicleType", book.getVehicleType());
            jsonObject.put("promoCode", etaFare.getPromoCode());
            jsonObject.put("total", etaFare.getEtaFare());
            jsonObject.put("subTotal", etaFare.getSubTotal());
            jsonObject.put("techFee", etaFare.getTechFee());
            jsonObject.put("tax", etaFare.getTax());
            jsonObject.put("promoAmount", etaFare.getPromoAmount());
            jsonObject.put("serviceFee", etaFare.getItemsFee());
            jsonObject.put("fare", etaFare.getDeliveryFee());
            return jsonObject;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Maps the app's payment type to the code sent with a completion request
    public final int mapPaymentCode(Integer num) {
        // Examples: 2, 3 and 4 all give 1; 5 gives 6; 6 gives 3; 7, 8 and 9 give 8, 9 and 10. 12,
        // 13, 14, 16 and 17 pass through unchanged. 1, null and any other value give 0.
        if (num == null || num.intValue() != 1) {
            if (num != null && (num.intValue() == 2 || num.intValue() == 3 || num.intValue() == 4)) {
                return 1;
            }
            if (num != null && num.intValue() == 5) {
                return 6;
            }
            if (num != null && num.intValue() == 6) {
                return 3;
            }
            if (num != null && num.intValue() == 7) {
                return 8;
            }
            if (num != null && num.intValue() == 8) {
                return 9;
            }
            if (num != null && num.intValue() == 9) {
                return 10;
            }
            if (num != null && num.intValue() == 12) {
                return 12;
            }
            if (num != null && num.intValue() == 13) {
                return 13;
            }
            if (num != null && num.intValue() == 14) {
                return 14;
            }
            if (num != null && num.intValue() == 16) {
                return 16;
            }
            if (num != null && num.intValue() == 17) {
                return 17;
            }
        }
        return 0;
    }

    /**
     * Completion payload built from the current receipt; with no receipt it is an empty object.
     * total is recomputed from the stored subtotal with the airport flag, toll fee and currency
     * settings, while subTotal is sent as stored. i is the mapped payment code and z the partial
     * flag.
     */
    public final JSONObject buildPaymentPayload(int i, boolean z, Double d, Double d2) {
        try {
            if (this.receipt == null) {
                return new JSONObject();
            }
            JSONObject jsonObject = new JSONObject();
            double subTotal = this.receipt.getSubTotal();
            BooksViewModel presenter = this.getPresenter();
            Intrinsics.checkNotNull(presenter);
            double total = this.receipt.getTotal(subTotal, this.receipt.getAirportActive(), this.receipt.getTollFee(), presenter.getAddressDetail(this.receipt.getCurrencyISO()));
            // Received and transferred amounts are added only when given, so a plain completion
            // carries neither key.
            if (d != null) {
                jsonObject.put("receivedAmount", d.doubleValue());
            }
            if (d2 != null) {
                jsonObject.put("transferredAmount", d2.doubleValue());
            }
            jsonObject.put("paymentType", i);
            jsonObject.put("total", total);
            jsonObject.put("fare", this.receipt.getFare());
            // heavyTraffic carries the surcharge as a Double when the receipt flags heavy traffic,
            // and the integer 0 otherwise.
            jsonObject.put("heavyTraffic", this.receipt.isHeavyTraffic() ? (Object) Double.valueOf(this.receipt.getHeavyTraffic()) : Integer.valueOf(0));
            jsonObject.put("airportSurcharge", this.receipt.getAirportSurcharge());
            jsonObject.put("promoCode", this.receipt.getPromoCode());
            jsonObject.put("currencyISO", this.receipt.getCurrencyISO());
            jsonObject.put("promoAmount", this.receipt.getPromoValueBaseOnSubTotal());
            jsonObject.put("tip", this.receipt.getTipValue());
            jsonObject.put("techFee", this.receipt.getTechFeeValue());
            jsonObject.put("rushHour", this.receipt.getSurchargeValue());
            jsonObject.put("dynamicSurcharge", this.receipt.getDynamicSurcharge());
            jsonObject.put("partnerCommission", this.receipt.getGetCommissionValue());
            jsonObject.put("tax", this.receipt.getTaxValueBaseOnSubTotal());
            jsonObject.put("otherFees", this.receipt.getOtherFees());
            jsonObject.put("subTotal", this.receipt.getSubTotal());
            jsonObject.put("isMinimum", this.receipt.isMinimum());
            jsonObject.put("otherFeesDetails", this.receipt.getOtherFeesDetails());
            jsonObject.put("tollFee", this.receipt.getTollFee());
            jsonObject.put("serviceFee", this.receipt.getServiceFee());
            jsonObject.put("services", this.buildServicesJson());
            jsonObject.put("pricingType", this.receipt.getPricingType());
            jsonObject.put("bookId", this.receipt.getBookId());
            jsonObject.put("isPartialPayment", z);
            jsonObject.put("driverAppVersion", "4.6.4700");
            return jsonObject;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the label resource for paymentType. Type 1 and each of 2 to 9 and 12 to 14 have
     * their own label. Any other value, including null, 10, 11, 16 and 17, hides both payment
     * method views and still returns the cash label, which callers then write into those hidden
     * views.
     */
    public final int getPaymentMethodStringRes() {
        Integer num = this.paymentType;
        int i = R.string.cash;
        if (num != null && num.intValue() == 1) {

        } else if (num != null && num.intValue() == 2) {
            i = R.string.personal_card;
        } else if (num != null && num.intValue() == 3) {
            i = R.string.partner_card;
        } else if (num != null && num.intValue() == 4) {
            i = R.string.corporate_card;
        } else if (num != null && num.intValue() == 5) {
            i = R.string.direct_invoicing;
        } else if (num != null && num.intValue() == 6) {
            i = R.string.external_card;
        } else if (num != null && num.intValue() == 7) {
            i = R.string.corporate_prepaid;
        } else if (num != null && num.intValue() == 8) {
            i = R.string.qr_code;
        } else if (num != null && num.intValue() == 9) {
            i = R.string.apple_pay;
        } else if (num != null && num.intValue() == 12) {
            i = R.string.credit_external;
        } else if (num != null && num.intValue() == 13) {
            i = R.string.wallet;
        } else if (num != null && num.intValue() == 14) {
            i = R.string.tng_ewallet;
        } else {
            TextView tvPaymentMethod = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvPaymentMethod);
            Intrinsics.checkNotNullExpressionValue(tvPaymentMethod, "tvPaymentMethod");
            UiUtils.gone(tvPaymentMethod);
            TextView tvPaymentMethod2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvPaymentMethod2);
            Intrinsics.checkNotNullExpressionValue(tvPaymentMethod2, "tvPaymentMethod2");
            UiUtils.gone(tvPaymentMethod2);
        }
        return i;
    }

    /**
     * Observes the ticket LiveData for bookId for the life of the view and passes each emission to
     * onReceiptChanged. It is called from onViewCreated when no cached receipt exists, and after
     * request 103 returns RESULT_OK. Each call adds another observer.
     */
    public final void loadReceipt() {
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        BooksViewModel buildReceiptDisplay = presenter;
        String str = this.bookId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        }

        LiveData liveData = buildReceiptDisplay.getTicket(str);
        liveData.observe(getViewLifecycleOwner(), value -> onReceiptChanged((Receipt) value));
    }

    /**
     * Used by both SOS icons and after a granted 1221 permission request. With a location, and
     * while the fragment is added, it calls getRouteInfo with the coordinates and opens the SOS
     * dialog on every emission of the result, whatever that emission holds. A null location or a
     * null LiveData opens nothing.
     */
    public final void refreshDriverLocation() {
        requestLocation(value -> {
            Location location = (Location) value;
            if (location != null && PaymentFragment.this.isAdded()) {
                BooksViewModel model = PaymentFragment.this.getPresenter();
                if (model != null) {
                    LiveData sosNumber = model.getRouteInfo(location.getLatitude(), location.getLongitude());
                    if (sosNumber != null) {
                        sosNumber.observe(PaymentFragment.this.getViewLifecycleOwner(), response -> {
                            PaymentFragment.this.showSosDialog();
                        });
                    }
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * With a receipt, returns the receipt total from its subtotal, airport flag, toll fee and
     * currency settings. Without one, returns the book's ETA fare total, or 0 when the book or its
     * fare is missing.
     */
    public final double getTotalAmount() {
        if (this.receipt == null) {
            BooksViewModel presenter = getPresenter();
            Intrinsics.checkNotNull(presenter);
            BooksViewModel localReceiptChanged = presenter;
            String str = this.bookId;
            if (str == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bookId");
                throw null;
            }

            Book book = localReceiptChanged.getBook(str);
            if (book != null) {
                ETAFare total = book.getEtaFare();
                if (total != null) {
                    return total.getEtaFare();
                }
            }
            return 0.0d;
        }
        double enteredAmountInApp = this.receipt.getSubTotal();
        BooksViewModel presenter2 = getPresenter();
        Intrinsics.checkNotNull(presenter2);
        return this.receipt.getTotal(enteredAmountInApp, this.receipt.getAirportActive(), this.receipt.getTollFee(), presenter2.getAddressDetail(this.receipt.getCurrencyISO()));
    }

    /**
     * Fills the whole receipt view from the receipt and its book. It returns at once with no
     * receipt and does nothing further when the book is not found. It runs for every new receipt,
     * whether cached, loaded, or reloaded after fee edits, and re-attaches each click handler.
     */
    public final void refreshBookDetails() {
        if (this.receipt == null) {
            return;
        }
        Intrinsics.checkNotNull(this.receipt);
        // For example, a total of 50 with 20 remaining gives paidAmount 30.
        this.paidAmount = this.receipt.getTotal() - this.receipt.getRemainingAmount();
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        BooksViewModel booksViewModel = presenter;
        Intrinsics.checkNotNull(this.receipt);
        String str = this.receipt.getBookId();
        Intrinsics.checkNotNull(str);

        final Book book = booksViewModel.getBook(str);
        if (book != null) {
            this.receipt.setPromoCustomerType(book.getPromoCustomerType());
            BooksViewModel presenter2 = getPresenter();
            Intrinsics.checkNotNull(presenter2);
            // Pickup-required bookings and pricing type 1 get the compact passenger panel; the
            // others get the top panel and the price list. onViewCreated hides all three first, so
            // only the chosen ones appear. A later refresh never hides a panel already shown.
            if (presenter2.isPickupRequired() || this.receipt.getPricingType() == 1) {
                ConstraintLayout ctlForHidePrice = (ConstraintLayout) getCachedView(R.id.ctlForHidePrice);
                Intrinsics.checkNotNullExpressionValue(ctlForHidePrice, "ctlForHidePrice");
                UiUtils.makeVisible(ctlForHidePrice);
                TextView tvFullNamePsg = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvFullNamePsg);
                Intrinsics.checkNotNullExpressionValue(tvFullNamePsg, "tvFullNamePsg");
                tvFullNamePsg.setText(this.receipt.getPsgName());
                TextView tvDestination = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvDestination);
                Intrinsics.checkNotNullExpressionValue(tvDestination, "tvDestination");
                tvDestination.setText(this.receipt.getDestination());
                TextView tvPickup = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvPickup);
                Intrinsics.checkNotNullExpressionValue(tvPickup, "tvPickup");
                tvPickup.setText(this.receipt.getPickup());
                List<BookingLocation> extraDestination = this.receipt.getExtraDestination();
                // Only the first extra destination is shown, and having one swaps the destination
                // icon to ic_des_2.
                if (!(extraDestination == null || extraDestination.isEmpty())) {
                    com.mivitra.lib.ui.TextView tvExDestination = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvExDestination);
                    Intrinsics.checkNotNullExpressionValue(tvExDestination, "tvExDestination");
                    UiUtils.makeVisible(tvExDestination);
                    TextView tvExDestination2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvExDestination);
                    Intrinsics.checkNotNullExpressionValue(tvExDestination2, "tvExDestination");
                    tvExDestination2.setText(extraDestination.get(0).getAddress());
                    ((com.mivitra.lib.ui.TextView) getCachedView(R.id.tvDestination)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des_2, 0, 0, 0);
                }
                String passengerAvatar = this.receipt.getPassengerAvatar();
                // The avatar loads only for a non-empty path other than the default avatar path,
                // from getCountryCode joined to that path. A failed load shows psg_avatar_default.
                if (passengerAvatar != null && passengerAvatar.length() != 0 && !Intrinsics.areEqual("images/avatar/avatarDefault.png", passengerAvatar)) {
                    BooksViewModel presenter3 = getPresenter();
                    Intrinsics.checkNotNull(presenter3);
                    BitmapTypeRequest<String> request = Glide.with(getContext()).load(presenter3.getCountryCode() + this.receipt.getPassengerAvatar()).asBitmap();
                    request.listener(new AvatarLoadListener());
                    request.error(R.drawable.psg_avatar_default);
                    request.into((CircleImageView) getCachedView(R.id.imgAvatar));
                }
            } else {
                ConstraintLayout ctlTop = (ConstraintLayout) getCachedView(R.id.ctlTop);
                Intrinsics.checkNotNullExpressionValue(ctlTop, "ctlTop");
                UiUtils.makeVisible(ctlTop);
                ScrollView scvPrice = (ScrollView) getCachedView(R.id.scvPrice);
                Intrinsics.checkNotNullExpressionValue(scvPrice, "scvPrice");
                UiUtils.makeVisible(scvPrice);
            }
            TextView tvBookId = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvBookId);
            Intrinsics.checkNotNullExpressionValue(tvBookId, "tvBookId");
            String str2 = this.bookId;
            if (str2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bookId");
                throw null;
            }
            String format = String.format("#%s", Arrays.copyOf(new Object[]{str2}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            tvBookId.setText(format);
            TextView tvBookId2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvBookId2);
            Intrinsics.checkNotNullExpressionValue(tvBookId2, "tvBookId2");
            String str3 = this.bookId;
            if (str3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bookId");
                throw null;
            }
            String format2 = String.format("#%s", Arrays.copyOf(new Object[]{str3}, 1));

            Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(format, *args)");
            tvBookId2.setText(format2);
            ((com.mivitra.lib.ui.TextView) getCachedView(R.id.tvPaymentMethod)).setText(getPaymentMethodStringRes());
            ((com.mivitra.lib.ui.TextView) getCachedView(R.id.tvPaymentMethod2)).setText(getPaymentMethodStringRes());
            // refreshSubTotalWithMinimum runs before the fee rows are drawn. It sets and rounds
            // the receipt subtotal and updates the subtotal, total and balance warning labels.
            String currencyISO = this.receipt.getCurrencyISO();
            refreshSubTotalWithMinimum();
            // Each optional fee row follows one pattern. When active, its value is formatted in
            // the receipt currency; otherwise the value, its label and its divider are all hidden.
            if (this.receipt.getAirportActive()) {
                TextView tvAirPortFee = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvAirPortFee);
                Intrinsics.checkNotNullExpressionValue(tvAirPortFee, "tvAirPortFee");
                tvAirPortFee.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, this.receipt.getAirportSurcharge()));
            } else {
                com.mivitra.lib.ui.TextView tvAirPortFee2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvAirPortFee);
                Intrinsics.checkNotNullExpressionValue(tvAirPortFee2, "tvAirPortFee");
                UiUtils.gone(tvAirPortFee2);
                com.mivitra.lib.ui.TextView label_airport_fee = (com.mivitra.lib.ui.TextView) getCachedView(R.id.label_airport_fee);
                Intrinsics.checkNotNullExpressionValue(label_airport_fee, "label_airport_fee");
                UiUtils.gone(label_airport_fee);
                View v_airport_fee = getCachedView(R.id.v_airport_fee);
                Intrinsics.checkNotNullExpressionValue(v_airport_fee, "v_airport_fee");
                UiUtils.gone(v_airport_fee);
            }
            if (this.receipt.getMeetDriverActive()) {
                TextView tvMeetDriver = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvMeetDriver);
                Intrinsics.checkNotNullExpressionValue(tvMeetDriver, "tvMeetDriver");
                tvMeetDriver.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, this.receipt.getMeetDriverFee()));
            } else {
                com.mivitra.lib.ui.TextView tvMeetDriver2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvMeetDriver);
                Intrinsics.checkNotNullExpressionValue(tvMeetDriver2, "tvMeetDriver");
                UiUtils.gone(tvMeetDriver2);
                com.mivitra.lib.ui.TextView label_meet_driver = (com.mivitra.lib.ui.TextView) getCachedView(R.id.label_meet_driver);
                Intrinsics.checkNotNullExpressionValue(label_meet_driver, "label_meet_driver");
                UiUtils.gone(label_meet_driver);
                View v_meet_driver = getCachedView(R.id.v_meet_driver);
                Intrinsics.checkNotNullExpressionValue(v_meet_driver, "v_meet_driver");
                UiUtils.gone(v_meet_driver);
            }
            if (this.receipt.getTollFeeActive()) {
                TextView tvTollFee = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTollFee);
                Intrinsics.checkNotNullExpressionValue(tvTollFee, "tvTollFee");
                tvTollFee.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, this.receipt.getTollFee()));
                if (StringsKt.equals(this.receipt.getCarTypeService(), "superHelper", false)) {
                    TextView label_toll_fee = (com.mivitra.lib.ui.TextView) getCachedView(R.id.label_toll_fee);
                    Intrinsics.checkNotNullExpressionValue(label_toll_fee, "label_toll_fee");
                    label_toll_fee.setText(getString(R.string.shopping_bill));
                }
            } else {
                com.mivitra.lib.ui.TextView tvTollFee2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTollFee);
                Intrinsics.checkNotNullExpressionValue(tvTollFee2, "tvTollFee");
                UiUtils.gone(tvTollFee2);
                com.mivitra.lib.ui.TextView label_toll_fee2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.label_toll_fee);
                Intrinsics.checkNotNullExpressionValue(label_toll_fee2, "label_toll_fee");
                UiUtils.gone(label_toll_fee2);
                View v_toll_fee = getCachedView(R.id.v_toll_fee);
                Intrinsics.checkNotNullExpressionValue(v_toll_fee, "v_toll_fee");
                UiUtils.gone(v_toll_fee);
            }
            if (this.receipt.getTechFeeActive()) {
                TextView tvTechFee = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTechFee);
                Intrinsics.checkNotNullExpressionValue(tvTechFee, "tvTechFee");
                tvTechFee.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, this.receipt.getGetTechFeeValue()));
            } else {
                com.mivitra.lib.ui.TextView tvTechFee2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTechFee);
                Intrinsics.checkNotNullExpressionValue(tvTechFee2, "tvTechFee");
                UiUtils.gone(tvTechFee2);
                com.mivitra.lib.ui.TextView label_tech_fee = (com.mivitra.lib.ui.TextView) getCachedView(R.id.label_tech_fee);
                Intrinsics.checkNotNullExpressionValue(label_tech_fee, "label_tech_fee");
                UiUtils.gone(label_tech_fee);
                View v_tech_fee = getCachedView(R.id.v_tech_fee);
                Intrinsics.checkNotNullExpressionValue(v_tech_fee, "v_tech_fee");
                UiUtils.gone(v_tech_fee);
            }
            // The booking fee row is hidden only when the fee is inactive and the source is
            // neither Partner nor mDispatcher (case-insensitive). Those two sources show the row
            // with the commission value even when the fee is inactive.
            if (!this.receipt.isBookingFeeActive() && !StringsKt.equals("Partner", this.receipt.getBookFrom(), true) && !StringsKt.equals("mDispatcher", this.receipt.getBookFrom(), true)) {
                com.mivitra.lib.ui.TextView tvBookingFee = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvBookingFee);
                Intrinsics.checkNotNullExpressionValue(tvBookingFee, "tvBookingFee");
                UiUtils.gone(tvBookingFee);
                com.mivitra.lib.ui.TextView label_book_fee = (com.mivitra.lib.ui.TextView) getCachedView(R.id.label_book_fee);
                Intrinsics.checkNotNullExpressionValue(label_book_fee, "label_book_fee");
                UiUtils.gone(label_book_fee);
                View v_book_fee = getCachedView(R.id.v_book_fee);
                Intrinsics.checkNotNullExpressionValue(v_book_fee, "v_book_fee");
                UiUtils.gone(v_book_fee);
            } else {
                TextView tvBookingFee2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvBookingFee);
                Intrinsics.checkNotNullExpressionValue(tvBookingFee2, "tvBookingFee");
                tvBookingFee2.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, this.receipt.getGetCommissionValue()));
            }
            TextView tvTax = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTax);
            Intrinsics.checkNotNullExpressionValue(tvTax, "tvTax");
            // The tax and tip rows are enabled only when the receipt allows editing them. Their
            // click handlers below open the fee editor.
            tvTax.setEnabled(this.receipt.getEditTax());
            if (this.receipt.getTaxActive()) {
                TextView tvTax2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTax);
                Intrinsics.checkNotNullExpressionValue(tvTax2, "tvTax");
                tvTax2.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, this.receipt.getTaxValueBaseOnSubTotal()));
            } else {
                com.mivitra.lib.ui.TextView tvTax3 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTax);
                Intrinsics.checkNotNullExpressionValue(tvTax3, "tvTax");
                UiUtils.gone(tvTax3);
                com.mivitra.lib.ui.TextView label_tax = (com.mivitra.lib.ui.TextView) getCachedView(R.id.label_tax);
                Intrinsics.checkNotNullExpressionValue(label_tax, "label_tax");
                UiUtils.gone(label_tax);
                View v_tax = getCachedView(R.id.v_tax);
                Intrinsics.checkNotNullExpressionValue(v_tax, "v_tax");
                UiUtils.gone(v_tax);
            }
            TextView tvTip = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTip);
            Intrinsics.checkNotNullExpressionValue(tvTip, "tvTip");
            tvTip.setEnabled(this.receipt.getEditTip());
            if (this.receipt.getTipActive()) {
                TextView tvTip2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTip);
                Intrinsics.checkNotNullExpressionValue(tvTip2, "tvTip");
                tvTip2.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, this.receipt.getTipValue()));
            } else {
                com.mivitra.lib.ui.TextView tvTip3 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTip);
                Intrinsics.checkNotNullExpressionValue(tvTip3, "tvTip");
                UiUtils.gone(tvTip3);
                com.mivitra.lib.ui.TextView label_tip = (com.mivitra.lib.ui.TextView) getCachedView(R.id.label_tip);
                Intrinsics.checkNotNullExpressionValue(label_tip, "label_tip");
                UiUtils.gone(label_tip);
                View v_tip = getCachedView(R.id.v_tip);
                Intrinsics.checkNotNullExpressionValue(v_tip, "v_tip");
                UiUtils.gone(v_tip);
            }
            ImageView imgSubTotal = (ImageView) getCachedView(R.id.imgSubTotal);
            Intrinsics.checkNotNullExpressionValue(imgSubTotal, "imgSubTotal");
            // The subtotal icon is always hidden here, although it still gets a click listener
            // below, as the subtotal text does.
            UiUtils.gone(imgSubTotal);
            // A founder-fund receipt hides the promo value and its label, but the promo text is
            // still set just below.
            if (this.receipt.isFounderFund()) {
                com.mivitra.lib.ui.TextView tvPromo = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvPromo);
                Intrinsics.checkNotNullExpressionValue(tvPromo, "tvPromo");
                UiUtils.gone(tvPromo);
                com.mivitra.lib.ui.TextView textView29 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.textView29);
                Intrinsics.checkNotNullExpressionValue(textView29, "textView29");
                UiUtils.gone(textView29);
            }
            TextView tvPromo2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvPromo);
            Intrinsics.checkNotNullExpressionValue(tvPromo2, "tvPromo");
            tvPromo2.setText(CurrencyHelper.INSTANCE.formatCurrency(currencyISO, this.receipt.getPromoValueBaseOnSubTotal()));
            // The click handlers capture this receipt object. If the field is replaced without
            // another refresh, they keep reading that object's tax, tip and toll values.
            final Receipt shownReceipt = this.receipt;
            ImageView imgSubTotal2 = (ImageView) getCachedView(R.id.imgSubTotal);
            Intrinsics.checkNotNullExpressionValue(imgSubTotal2, "imgSubTotal");
            UiUtils.addOnClick(imgSubTotal2, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                this.showBillSubFragment();
                return Unit.INSTANCE;
            });
            com.mivitra.lib.ui.TextView tvSubTotal = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvSubTotal);
            Intrinsics.checkNotNullExpressionValue(tvSubTotal, "tvSubTotal");
            UiUtils.addOnClick(tvSubTotal, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                this.showBillSubFragment();
                return Unit.INSTANCE;
            });
            TextView tvSubTotal2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvSubTotal);
            Intrinsics.checkNotNullExpressionValue(tvSubTotal2, "tvSubTotal");
            // The subtotal is enabled according to getSubTotalEditable, and tapping it opens the
            // fee sheet through showBillSubFragment.
            tvSubTotal2.setEnabled(this.receipt.getSubTotalEditable());
            com.mivitra.lib.ui.TextView tvTax4 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTax);
            Intrinsics.checkNotNullExpressionValue(tvTax4, "tvTax");
            UiUtils.addOnClick(tvTax4, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                double taxValueBaseOnSubTotal = shownReceipt.getTaxValueBaseOnSubTotal();
                com.mivitra.lib.ui.TextView taxView = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTax);
                Intrinsics.checkNotNullExpressionValue(taxView, "tvTax");
                showEditFeeDialog(taxValueBaseOnSubTotal, 3, taxView);
                return Unit.INSTANCE;
            });
            com.mivitra.lib.ui.TextView tvTip4 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTip);
            Intrinsics.checkNotNullExpressionValue(tvTip4, "tvTip");
            UiUtils.addOnClick(tvTip4, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                double tipValue = shownReceipt.getTipValue();
                com.mivitra.lib.ui.TextView tipView = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTip);
                Intrinsics.checkNotNullExpressionValue(tipView, "tvTip");
                showEditFeeDialog(tipValue, 2, tipView);
                return Unit.INSTANCE;
            });
            com.mivitra.lib.ui.TextView tvTollFee3 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTollFee);
            Intrinsics.checkNotNullExpressionValue(tvTollFee3, "tvTollFee");
            UiUtils.addOnClick(tvTollFee3, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                double tollFee = shownReceipt.getTollFee();
                com.mivitra.lib.ui.TextView tollView = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvTollFee);
                Intrinsics.checkNotNullExpressionValue(tollView, "tvTollFee");
                showEditFeeDialog(tollFee, 1, tollView);
                return Unit.INSTANCE;
            });
            // Car-hailing bookings (case-insensitive) hide the single complete button and show one
            // button per active payment card type. Only the types cash and fleetCard show
            // anything.
            if (StringsKt.equals("Car-hailing", this.receipt.getBookFrom(), true)) {
                Button tvPaymentCompleted = (Button) getCachedView(R.id.tvPaymentCompleted);
                Intrinsics.checkNotNullExpressionValue(tvPaymentCompleted, "tvPaymentCompleted");
                UiUtils.gone(tvPaymentCompleted);
                BooksViewModel presenter3 = getPresenter();
                Intrinsics.checkNotNull(presenter3);
                Iterable<PaymentMethod2> serviceList = presenter3.getRepository().getCards();
                if (serviceList != null) {
                    for (PaymentMethod2 paymentMethod : serviceList) {
                        if (paymentMethod.isActive()) {
                            String type = paymentMethod.getType();
                            if (type != null) {
                                // A switch on the type string. Each hash test is paired with an
                                // equals check, so only the exact strings cash and fleetCard reach
                                // their buttons.
                                int hashCode = type.hashCode();
                                if (hashCode != 3046195) {
                                    if (hashCode == 2012517758 && type.equals("fleetCard")) {
                                        Button btn_complete_ex = (Button) getCachedView(R.id.btn_complete_ex);
                                        Intrinsics.checkNotNullExpressionValue(btn_complete_ex, "btn_complete_ex");
                                        UiUtils.makeVisible(btn_complete_ex);
                                    }
                                } else if (type.equals("cash")) {
                                    Button btn_complete_cash = (Button) getCachedView(R.id.btn_complete_cash);
                                    Intrinsics.checkNotNullExpressionValue(btn_complete_cash, "btn_complete_cash");
                                    UiUtils.makeVisible(btn_complete_cash);
                                }
                            }
                        }
                    }
                }
            }
            // Books flagged superHelper show the action row, whose call button dials the passenger
            // phone. The message button is hidden for source CC (case-sensitive here); otherwise
            // it opens the messages screen with request code 1001, which onActivityResult does not
            // handle.
            if (book.getSuperHelper()) {
                ConstraintLayout llAction = (ConstraintLayout) getCachedView(R.id.llAction);
                Intrinsics.checkNotNullExpressionValue(llAction, "llAction");
                UiUtils.makeVisible(llAction);
                com.mivitra.lib.ui.TextView btn_call = (com.mivitra.lib.ui.TextView) getCachedView(R.id.btn_call);
                Intrinsics.checkNotNullExpressionValue(btn_call, "btn_call");
                UiUtils.addOnClick(btn_call, it -> {
                    Intrinsics.checkNotNullParameter(it, "it");
                    dialPhone(book.getPsgPhone());
                    return Unit.INSTANCE;
                });
                if (StringsKt.equals("CC", book.getBookFrom(), false)) {
                    com.mivitra.lib.ui.TextView btn_message = (com.mivitra.lib.ui.TextView) getCachedView(R.id.btn_message);
                    Intrinsics.checkNotNullExpressionValue(btn_message, "btn_message");
                    UiUtils.gone(btn_message);
                } else {
                    com.mivitra.lib.ui.TextView btn_message2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.btn_message);
                    Intrinsics.checkNotNullExpressionValue(btn_message2, "btn_message");
                    UiUtils.makeVisible(btn_message2);
                    com.mivitra.lib.ui.TextView btn_message3 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.btn_message);
                    Intrinsics.checkNotNullExpressionValue(btn_message3, "btn_message");
                    UiUtils.addOnClick(btn_message3, it -> {
                        Intrinsics.checkNotNullParameter(it, "it");
                        MessagesActivity.Companion companion3 = MessagesActivity.Companion;
                        Context context = this.getContext();
                        Intrinsics.checkNotNull(context);
                        Intrinsics.checkNotNullExpressionValue(context, "context!!");
                        startActivityForResult(companion3.newIntent(context, book.getBookId()), 1001);
                        return Unit.INSTANCE;
                    });
                }
            } else {
                ConstraintLayout llAction2 = (ConstraintLayout) getCachedView(R.id.llAction);
                Intrinsics.checkNotNullExpressionValue(llAction2, "llAction");
                UiUtils.gone(llAction2);
            }
        }
    }

    /**
     * Makes the recipient container visible and replaces its content with a RecipientFragment for
     * bookId, the given stop and tabSize (0 when null). This view takes the place of the receipt
     * view whenever a recipient is set.
     */
    public final void showRecipientFragment(DeliveryTask.Stop stop) {
        FrameLayout flContainer = (FrameLayout) getCachedView(R.id.flContainer);
        Intrinsics.checkNotNullExpressionValue(flContainer, "flContainer");
        UiUtils.makeVisible(flContainer);
        RecipientFragment.RecipientFragmentFactory companion2 = RecipientFragment.RecipientFragmentFactory;
        String str = this.bookId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        }
        Integer num = this.tabSize;
        RecipientFragment recipientFragment = companion2.newInstance(str, stop, num != null ? num.intValue() : 0);
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        childFragmentManager.beginTransaction().replace(R.id.flContainer, recipientFragment).commit();
    }

    /**
     * Same search as getPaidCurrencyValue, but over getSelectedOptions. It returns the value of
     * the first wallet in the receipt currency, or 0. This value sets the top of the amount range
     * in the amount dialog and the starting top-up ceiling.
     */
    public final double getBalanceCurrencyValue() {
        Object obj;
        double d = 0.0d;
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        Iterable selectedOptions = presenter.getSelectedOptions();
        if (selectedOptions == null) {
            return 0.0d;
        }
        Iterator it = selectedOptions.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            String currencyISO = ((CreditWallet) obj).getCurrencyISO();
            Receipt localReceiptChanged = receipt;
            Intrinsics.checkNotNull(localReceiptChanged);
            if (Intrinsics.areEqual(currencyISO, localReceiptChanged.getCurrencyISO())) {
                break;
            }
        }
        CreditWallet creditWallet = (CreditWallet) obj;
        if (creditWallet != null) {
            d = creditWallet.getValue();
        }
        return d;
    }

    /**
     * Any ChatMessage posted on the bus closes an open fee editor; the message content is not
     * read.
     */
    @Subscribe
    public final void onDialogDismissEvent(ChatMessage chatMessage) {
        Intrinsics.checkNotNullParameter(chatMessage, "msg");
        Dialog alertDialog = this.editDialog;
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                Dialog alertDialog2 = this.editDialog;
                Intrinsics.checkNotNull(alertDialog2);
                alertDialog2.cancel();
            }
        }
    }

    /**
     * Reacts only to events for this bookId. It stores the new type and relabels both payment
     * views. Types other than 1, 5 and 6 close the failure sheet and retry at once with bool
     * FALSE, so no confirmation appears. Types 1, 5 and 6 reopen the failure sheet with a locally
     * built response whose code is -1.
     */
    @Subscribe
    public final void onPaymentTypeChanged(PaymentTypeChangedEvent paymentTypeChangedEvent) {
        Intrinsics.checkNotNullParameter(paymentTypeChangedEvent, "event");
        String str = this.bookId;

        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        } else if (Intrinsics.areEqual(str, paymentTypeChangedEvent.getBookId())) {
            paymentType = paymentTypeChangedEvent.getPaymentType();
            ((com.mivitra.lib.ui.TextView) getCachedView(R.id.tvPaymentMethod)).setText(getPaymentMethodStringRes());
            ((com.mivitra.lib.ui.TextView) getCachedView(R.id.tvPaymentMethod2)).setText(getPaymentMethodStringRes());
            int paymentType = paymentTypeChangedEvent.getPaymentType();
            if (paymentType != 1 && paymentType != 5 && paymentType != 6) {
                Dialog dialog = failureDialog;
                if (dialog != null) {
                    dialog.cancel();
                }
                processPayment(false, paymentTypeChangedEvent.getPaymentType(), Boolean.FALSE);
            } else {
                Dialog dialog2 = failureDialog;
                if (dialog2 != null) {
                    dialog2.cancel();
                }
                // Code -1 selects the first case of the switch in showPaymentFailedDialog, which
                // names the new method and labels Yes as Complete.
                WalletResponse walletResponse = new WalletResponse();
                walletResponse.setReturnCode(-1);
                showPaymentFailedDialog(walletResponse);
            }
        }
    }

    /**
     * Codes 200 and 425 take the success path below. 531 and 532 show a transfer-limit message
     * with the maximum transfer or the top-up amount (0 when absent) and keep the screen. Any
     * other code opens the failure sheet.
     */
    @Subscribe
    public final void onPaymentResponse(WalletResponse walletResponse) {
        Intrinsics.checkNotNullParameter(walletResponse, "response");
        int returnCode = walletResponse.getReturnCode();
        String str = null;
        if (returnCode != 200 && returnCode != 425) {
            if (returnCode == 531) {
                Receipt localReceiptChanged = this.receipt;
                String currency = localReceiptChanged != null ? localReceiptChanged.getCurrencyISO() : null;
                double maxTransferValue = 0.0d;
                WalletResponse.WalletData response = walletResponse.getResponse();
                if (response != null) {
                    Double maxTransfer = response.getMaxTransfer();
                    if (maxTransfer != null) {
                        maxTransferValue = maxTransfer;
                    }
                }
                String format = CurrencyHelper.INSTANCE.formatCurrency(currency, maxTransferValue);
                FragmentActivity context = getActivity();
                if (context == null) {
                    return;
                }
                String string = getString(R.string.error_max_transfer, format);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.error_max_transfer, value)");
                UiUtils.showMessageText(context, string);
                return;
            } else if (returnCode != 532) {
                showPaymentFailedDialog(walletResponse);
                return;
            } else {
                Receipt localReceiptChanged2 = this.receipt;
                String currency2 = localReceiptChanged2 != null ? localReceiptChanged2.getCurrencyISO() : null;
                double topupValue = 0.0d;
                WalletResponse.WalletData response2 = walletResponse.getResponse();
                if (response2 != null) {
                    Double topupAmount = response2.getTopupAmount();
                    if (topupAmount != null) {
                        topupValue = topupAmount;
                    }
                }
                String format2 = CurrencyHelper.INSTANCE.formatCurrency(currency2, topupValue);
                FragmentActivity context2 = getActivity();
                if (context2 == null) {
                    return;
                }
                String string2 = getString(R.string.error_min_transfer, format2);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.error_min_transfer, value)");
                UiUtils.showMessageText(context2, string2);
                return;
            }
        }
        // On success the ticket from the response is saved even when it belongs to another
        // booking. Only a match with bookId opens the completed screen.
        startPresenter();
        Receipt ticket = walletResponse.getResponse() != null ? walletResponse.getResponse().getTicket() : null;
        if (ticket == null) {
            return;
        }
        String bookId2 = ticket.getBookId();
        if (bookId2 == null) {
            return;
        }
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        BooksViewModel booksViewModel = presenter;
        booksViewModel.saveTicket(ticket);
        String str2 = this.bookId;
        if (str2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        } else if (Intrinsics.areEqual(str2, bookId2)) {
            FragmentActivity context3 = getActivity();
            if (context3 == null) {
                return;
            }
            Intrinsics.checkNotNullExpressionValue(context3, "activity ?: return");
            // The completion message prefers the changed amount, then the transferred amount, each
            // formatted in this screen's receipt currency (null when there is no receipt). When
            // neither is above 0, the message is book_completed.
            if (ticket.getChangedAmount() > 0.0d) {
                Receipt localReceiptChanged3 = this.receipt;
                if (localReceiptChanged3 != null) {
                    str = localReceiptChanged3.getCurrencyISO();
                }
                str = getString(R.string.excess_success, CurrencyHelper.INSTANCE.formatCurrency(str, ticket.getChangedAmount()));
            } else if (ticket.getTransferredAmount() > 0.0d) {
                Receipt localReceiptChanged4 = this.receipt;
                if (localReceiptChanged4 != null) {
                    str = localReceiptChanged4.getCurrencyISO();
                }
                str = getString(R.string.excess_success, CurrencyHelper.INSTANCE.formatCurrency(str, ticket.getTransferredAmount()));
            } else {
                str = getString(R.string.book_completed);
            }
            Intrinsics.checkNotNullExpressionValue(str, "when {\n                 \u2026  }\n                    }");
            startActivity(BooksActivity.Companion.newCompleteIntent(context3, bookId2, str, null));
        }
        // Any failure while tracking the analytics event is swallowed, so completion is not
        // interrupted by it.
        try {
            Analytics.getInstance(getActivity()).trackEvent("Android - Complete booking");
        } catch (Throwable unused) {
        }
    }

    /**
     * Only request 103 with RESULT_OK (-1) reloads the receipt. Every other result, including
     * request 1001 from the messages screen, is ignored and super is not called.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (i != 103) {
            return;
        }
        if (i2 != -1) {
            return;
        }
        loadReceipt();
    }

    /**
     * The failure sheet and the countdown are stopped before the view is torn down. The view cache
     * is cleared after super, so later lookups search the next view instead of returning views
     * from the destroyed one.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = failureDialog;
        if (dialog != null) {
            dialog.cancel();
        }
        CountDownTimer countDownTimer2 = countDownTimer;
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Only the first grant result is checked. A grant for request 1221 refreshes the driver
     * location, and other grants go to super. A denial or an empty result does nothing, not even
     * calling super.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        Intrinsics.checkNotNullParameter(strArr, "permissions");
        Intrinsics.checkNotNullParameter(iArr, "grantResults");
        boolean z2 = !(strArr.length == 0);
        if (z2 && iArr[0] == 0) {
            if (i != 1221) {
                super.onRequestPermissionsResult(i, strArr, iArr);
            } else {
                refreshDriverLocation();
            }
        }
    }

    /**
     * Throws if bookId was never set. The recipient is saved as Serializable and read back the
     * same way in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        String str = this.bookId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        }
        // tabSize is saved with the bookId, so after recreation getInt restores it.
        bundle.putString("bookId", str);
        bundle.putInt("tabSize", tabSize != null ? tabSize.intValue() : 0);
        bundle.putSerializable("recipient", recipient);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Restores state, binds the bottom sheet, hides all panels, then shows either the recipient
     * fragment or the receipt, and finally wires observers and buttons. Whichever source is used
     * must hold bookId, or checkNotNull throws.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // On recreation the saved bundle takes priority; a first start reads the arguments written
        // by newInstance.
        if (bundle != null) {
            String string = bundle.getString("bookId");
            Intrinsics.checkNotNull(string);
            bookId = string;
            tabSize = bundle.getInt("tabSize");
            recipient = (DeliveryTask.Stop) bundle.getSerializable("recipient");
        } else {
            Bundle arguments = getArguments();
            Intrinsics.checkNotNull(arguments);
            String string2 = arguments.getString("bookId");
            Intrinsics.checkNotNull(string2);
            bookId = string2;
            Bundle arguments2 = getArguments();
            Intrinsics.checkNotNull(arguments2);
            tabSize = arguments2.getInt("tabSize");
            Bundle arguments3 = getArguments();
            recipient = (DeliveryTask.Stop) (arguments3 != null ? arguments3.getSerializable("recipient") : null);
        }
        // contain_sub is both the bottom sheet and the container where showBillSubFragment places
        // the fee adjustment fragment.
        BottomSheetBehavior<?> from = BottomSheetBehavior.from((FrameLayout) getCachedView(R.id.contain_sub));
        Intrinsics.checkNotNullExpressionValue(from, "BottomSheetBehavior.from(contain_sub)");
        this.sheetBehavior = from;
        if (from == null) {
            Intrinsics.throwUninitializedPropertyAccessException("behavior");
            throw null;
        }
        // The complete buttons only work while the bottom sheet is collapsed
        UiUtils.addBottomSheetCallback(from, state -> {
            int i = ((Number) state).intValue();
            // Views are looked up on every state change and null-checked, because getCachedView
            // returns null once the fragment has no view.
            Button button2 = (Button) PaymentFragment.this.getCachedView(R.id.tvPaymentCompleted);
            if (button2 != null) {
                button2.setEnabled(i == 4);
            }
            Button button3 = (Button) PaymentFragment.this.getCachedView(R.id.btn_complete_cash);
            if (button3 != null) {
                button3.setEnabled(i == 4);
            }
            Button button4 = (Button) PaymentFragment.this.getCachedView(R.id.btn_complete_ex);
            if (button4 != null) {
                button4.setEnabled(i == 4);
            }
            return Unit.INSTANCE;
        });
        // All three panels start hidden, and refreshBookDetails later shows the right ones.
        ConstraintLayout ctlTop = (ConstraintLayout) getCachedView(R.id.ctlTop);
        Intrinsics.checkNotNullExpressionValue(ctlTop, "ctlTop");
        UiUtils.gone(ctlTop);
        ScrollView scvPrice = (ScrollView) getCachedView(R.id.scvPrice);
        Intrinsics.checkNotNullExpressionValue(scvPrice, "scvPrice");
        UiUtils.gone(scvPrice);
        ConstraintLayout ctlForHidePrice = (ConstraintLayout) getCachedView(R.id.ctlForHidePrice);
        Intrinsics.checkNotNullExpressionValue(ctlForHidePrice, "ctlForHidePrice");
        UiUtils.gone(ctlForHidePrice);
        updateSosButtons();
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        BooksViewModel booksViewModel = presenter;
        String str = bookId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        }
        Book book = booksViewModel.getBook(str);

        // When the book is missing the method stops here. No receipt is loaded, none of the
        // buttons below gets a click handler, and cashEnabled stays false.
        if (book == null) {
            return;
        }
        DeliveryTask deliveryTask = book.getDeliveryInfo();
        if (deliveryTask != null) {
            Button tvPaymentCompleted = (Button) getCachedView(R.id.tvPaymentCompleted);
            Intrinsics.checkNotNullExpressionValue(tvPaymentCompleted, "tvPaymentCompleted");
            tvPaymentCompleted.setText(getString(R.string.complete));
            DeliveryTask deliveryTask2 = book.getDeliveryInfo();
            ArrayList<DeliveryTask.Stop> recipients;
            int size;
            // The drop number is shown only when the delivery has more than one recipient. Without
            // a recipient or an order, its text is set to null.
            if (deliveryTask2 != null && (recipients = deliveryTask2.getRecipients()) != null) {
                size = recipients.size();
            } else {
                size = 0;
            }
            if (size > 1) {
                TextView tvDropNumber = (TextView) getCachedView(R.id.tvDropNumber);
                Intrinsics.checkNotNullExpressionValue(tvDropNumber, "tvDropNumber");
                DeliveryTask.Stop stop = recipient;
                Integer order;
                String dropNumber;
                if (stop != null && (order = stop.getOrder()) != null) {
                    dropNumber = String.valueOf(order.intValue());
                } else {
                    dropNumber = null;
                }
                tvDropNumber.setText(dropNumber);
                TextView tvDropNumber2 = (TextView) getCachedView(R.id.tvDropNumber);
                Intrinsics.checkNotNullExpressionValue(tvDropNumber2, "tvDropNumber");
                UiUtils.makeVisible(tvDropNumber2);
            }
        }
        // paymentType is taken from the book before the receipt is drawn, so the payment method
        // labels in refreshBookDetails use it.
        this.paymentType = book.getPaymentType();
        // A recipient stop takes over the screen with its own fragment; in that case no receipt is
        // read or loaded here.
        if (recipient != null) {
            showRecipientFragment(recipient);
        } else {
            BooksViewModel presenter2 = getPresenter();
            Intrinsics.checkNotNull(presenter2);
            BooksViewModel viewModel = presenter2;
            String str2 = bookId;
            if (str2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bookId");
                throw null;
            }
            Receipt receipt2 = viewModel.getBookReceipt(str2);
            if (receipt2 != null) {
                receipt = receipt2;
                refreshBookDetails();
            } else {
                loadReceipt();
            }
        }
        // Same lookup as hasEmergencyNumber, done here so emergencyNumber is filled before any SOS
        // dialog opens.
        BooksViewModel presenter3 = getPresenter();
        String str3 = presenter3 != null ? presenter3.getCurrentTripId() : null;
        emergencyNumber = str3;
        if (str3 != null && str3.length() == 0) {
            BooksViewModel presenter4 = getPresenter();
            emergencyNumber = presenter4 != null ? presenter4.getPassengerName() : null;
        }
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
        BooksViewModel presenter5 = this.getPresenter();
        if (presenter5 != null) {
            presenter5.getTicketReadyEvents().observe(viewLifecycleOwner, value -> {
                // Fees saved on the fee sheet (true) reload the receipt and rename the complete
                // button. Every emission, true or not (the sheet left by back), collapses the sheet.
                if (Intrinsics.areEqual(value, Boolean.TRUE)) {
                    BooksViewModel presenter6 = PaymentFragment.this.getPresenter();
                    Intrinsics.checkNotNull(presenter6);
                    String currentBookId = PaymentFragment.this.bookId;
                    if (currentBookId == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("bookId");
                        throw null;
                    }
                    // A null receipt from the view model keeps the current one, but the button is
                    // still relabelled.
                    Receipt loadedReceipt = presenter6.getReceipt(currentBookId);
                    if (loadedReceipt != null) {
                        PaymentFragment.this.receipt = loadedReceipt;
                        PaymentFragment.this.refreshBookDetails();
                    }
                    ((Button) PaymentFragment.this.getCachedView(R.id.tvPaymentCompleted)).setText(R.string.save_and_complete);
                }
                BottomSheetBehavior<?> behavior = PaymentFragment.this.sheetBehavior;
                if (behavior == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("behavior");
                    throw null;
                }
                behavior.setState(4);
            });
            // A null alert list empties the contacts. The list is updated in place, so the
            // ContactsAdapter holding it reads the new contents.
            presenter5.getAlerts().observe(viewLifecycleOwner, value -> {
                List list = (List) value;
                if (list != null) {
                    List alerts = PaymentFragment.this.emergencyContacts;
                    alerts.clear();
                    alerts.addAll(list);
                } else {
                    PaymentFragment.this.emergencyContacts.clear();
                }
            });
        }
        Button tvPaymentCompleted2 = (Button) getCachedView(R.id.tvPaymentCompleted);
        Intrinsics.checkNotNullExpressionValue(tvPaymentCompleted2, "tvPaymentCompleted");
        // The main complete button uses the current paymentType and asks for confirmation, because
        // mask 4 sets bool to null.
        UiUtils.addOnClick(tvPaymentCompleted2, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            processPaymentWithDefault(this, false, paymentType, null, 4, null);
            return Unit.INSTANCE;
        });
        Button btn_complete_cash = (Button) getCachedView(R.id.btn_complete_cash);
        Intrinsics.checkNotNullExpressionValue(btn_complete_cash, "btn_complete_cash");
        // Cash completion sets cashSelected before processing. That makes isPartnerPaymentRequired
        // true for auto-assigned books, which leads to the amount dialog.
        UiUtils.addOnClick(btn_complete_cash, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            this.cashSelected = true;
            processPaymentWithDefault(this, false, 1, null, 4, null);
            return Unit.INSTANCE;
        });
        Button btn_complete_ex = (Button) getCachedView(R.id.btn_complete_ex);
        Intrinsics.checkNotNullExpressionValue(btn_complete_ex, "btn_complete_ex");
        // External card completion uses app type 6, which mapPaymentCode turns into 3.
        UiUtils.addOnClick(btn_complete_ex, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            processPaymentWithDefault(this, false, 6, null, 4, null);
            return Unit.INSTANCE;
        });
        // Both SOS icons fetch a location first; the dialog opens only after getRouteInfo emits.
        ImageView imgSOS = (ImageView) getCachedView(R.id.imgSOS);
        Intrinsics.checkNotNullExpressionValue(imgSOS, "imgSOS");
        UiUtils.addOnClick(imgSOS, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            refreshDriverLocation();
            return Unit.INSTANCE;
        });
        ImageView imgSOS2 = (ImageView) getCachedView(R.id.imgSOS2);
        Intrinsics.checkNotNullExpressionValue(imgSOS2, "imgSOS2");
        UiUtils.addOnClick(imgSOS2, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            refreshDriverLocation();
            return Unit.INSTANCE;
        });
        BooksViewModel presenter6 = getPresenter();
        Intrinsics.checkNotNull(presenter6);
        // Evaluated last, so cashEnabled stays false while any earlier step of this method runs.
        boolean z = presenter6.getServiceByType("cash") != null;
        cashEnabled = z;
    }

    /**
     * Reacts only to this booking: update status -2 or -1 shows the book message with a listener
     * that opens the main screen.
     */
    @Subscribe
    public final void onBookUpdated(BookUpdateEvent bookUpdateEvent) {
        Intrinsics.checkNotNullParameter(bookUpdateEvent, "event");
        Book book = bookUpdateEvent.getBook();
        String str = bookId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        } else if (Intrinsics.areEqual(str, book.getBookId())) {
            int updateStatus = book.getUpdateStatus();
            if (updateStatus == -2 || updateStatus == -1) {
                FragmentActivity context = getActivity();
                if (context == null) {
                    return;
                }
                UiUtils.showMessageWithListener(context, book.getMsg(), () -> {
                    openMainScreen();
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * Like openMainScreen, but it reads the activity separately for each call, so it still
     * finishes an activity that is present. It runs when the ticket stream emits null.
     */
    public final void openMainScreenAndFinish() {
        Activity context = getActivity();
        if (context != null) {
            context.startActivity(MainActivity.newIntent(getContext(), Boolean.FALSE));
        }
        Activity context2 = getActivity();
        if (context2 != null) {
            context2.finish();
        }
    }

    /**
     * A null receipt leaves the screen. A receipt for another booking is ignored. A match, with
     * ids compared ignoring case, becomes the current receipt and the view is redrawn.
     */
    public final void onReceiptChanged(Receipt receipt2) {
        if (receipt2 == null) {
            openMainScreenAndFinish();
        } else {
            String str = bookId;
            if (str == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bookId");
                throw null;
            } else if (StringsKt.equals(str, receipt2.getBookId(), true)) {
                receipt = receipt2;
                refreshBookDetails();
            }
        }
    }

    /**
     * Recomputes the subtotal from heavy traffic, other fees and service fee, and raises it to the
     * minimum fare when it is at or below that fare. It stores the result rounded to 2 places,
     * shows it, updates the balance warning and returns the payment limit check. It returns false
     * without a receipt.
     */
    public final boolean refreshSubTotalWithMinimum() {
        if (this.receipt == null) {
            return false;
        }
        Intrinsics.checkNotNull(this.receipt);
        double subTotalInApp = this.receipt.getSubTotal(this.receipt.isHeavyTraffic(), this.receipt.getOtherFees(), this.receipt.getServiceFee());
        Intrinsics.checkNotNull(this.receipt);
        // Examples: a computed 7.2 with a minimum of 10 gives 10, shows the minimum label and sets
        // the flag to 1; exactly 10 also counts as minimum. A computed 12.345 sets the flag to 0
        // and stores the roundHalfUp result.
        if (subTotalInApp <= this.receipt.getMinimum()) {
            Intrinsics.checkNotNull(this.receipt);
            subTotalInApp = this.receipt.getMinimum();
            com.mivitra.lib.ui.TextView label_minimum = (com.mivitra.lib.ui.TextView) getCachedView(R.id.label_minimum);
            Intrinsics.checkNotNullExpressionValue(label_minimum, "label_minimum");
            UiUtils.makeVisible(label_minimum);
            Intrinsics.checkNotNull(this.receipt);
            this.receipt.setMinimum(1);
        } else {
            com.mivitra.lib.ui.TextView label_minimum2 = (com.mivitra.lib.ui.TextView) getCachedView(R.id.label_minimum);
            Intrinsics.checkNotNullExpressionValue(label_minimum2, "label_minimum");
            UiUtils.gone(label_minimum2);
            Intrinsics.checkNotNull(this.receipt);
            this.receipt.setMinimum(0);
        }
        Intrinsics.checkNotNull(this.receipt);
        // The stored value is rounded, but the local value used for the label and for the limit
        // check is not.
        this.receipt.setSubTotal(CurrencyHelper.INSTANCE.roundHalfUp(subTotalInApp, 2));
        TextView tvSubTotal = (com.mivitra.lib.ui.TextView) getCachedView(R.id.tvSubTotal);
        Intrinsics.checkNotNullExpressionValue(tvSubTotal, "tvSubTotal");
        Intrinsics.checkNotNull(this.receipt);
        String str;
        // For a founder-fund receipt the label shows the subtotal minus the promo value. For
        // example, 30 minus 5 shows 25, while the stored subtotal stays 30.
        if (this.receipt.isFounderFund()) {
            CurrencyHelper currencyHelper = CurrencyHelper.INSTANCE;

            Intrinsics.checkNotNull(this.receipt);
            String currencyISO = this.receipt.getCurrencyISO();
            Intrinsics.checkNotNull(this.receipt);

            str = currencyHelper.formatCurrency(currencyISO, subTotalInApp - this.receipt.getPromoValueBaseOnSubTotal());
        } else {
            CurrencyHelper currencyHelper2 = CurrencyHelper.INSTANCE;
            Intrinsics.checkNotNull(this.receipt);
            str = currencyHelper2.formatCurrency(this.receipt.getCurrencyISO(), subTotalInApp);
        }

        tvSubTotal.setText(str);
        updateWarningBalance();
        return checkPaymentLimit(subTotalInApp);
    }

    /**
     * Disables the Resend and No buttons and starts a 30 s countdown that shows the seconds on No
     * and later re-enables all six buttons. It then calls otherMethod with the book's passenger
     * user id, code i, and the client secret, URL and type from the response, each null when the
     * response body is missing.
     */
    public final void sendPaymentRequest(Button btnYes, Button btnResend, Button btnNo, Button btnPartial, Button btnCash, Button btnTopUp, Book book, int i, WalletResponse walletResponse) {
        btnResend.setEnabled(false);
        btnNo.setEnabled(false);
        startPaymentCountdown(btnYes, btnNo, btnPartial, btnCash, btnResend, btnTopUp, 30000L);
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        BooksViewModel booksViewModel = presenter;
        String str = this.bookId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        }
        String psgUserId = book.getPsgUserId();
        WalletResponse.WalletData response = walletResponse.getResponse();
        String clientSecret = response != null ? response.getClientSecret() : null;
        WalletResponse.WalletData response2 = walletResponse.getResponse();
        String url = response2 != null ? response2.getUrl() : null;
        WalletResponse.WalletData response3 = walletResponse.getResponse();
        booksViewModel.otherMethod(str, psgUserId, i, null, null, clientSecret, url, response3 != null ? response3.getType() : null);
    }

    /**
     * Shows the reminder to collect money only when hasRoute is true, the book's type is 13, and
     * getTotalAmount minus paidAmount is above 0; any other case hides it. For example, a total of
     * 50 with 30 paid shows 20 in the book currency. A missing book leaves the text unchanged, and
     * a null receipt or receipt bookId throws.
     */
    public final void updateWarningBalance() {
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        BooksViewModel booksViewModel = presenter;
        Receipt localReceiptChanged = this.receipt;
        String str = localReceiptChanged != null ? localReceiptChanged.getBookId() : null;
        Intrinsics.checkNotNull(str);
        Book book = booksViewModel.getBook(str);
        if (book != null) {
            double totalAmount = getTotalAmount() - this.paidAmount;
            BooksViewModel presenter2 = getPresenter();
            Intrinsics.checkNotNull(presenter2);
            // For example, a type 13 book with 50 of 50 paid hides the text, because nothing is
            // left to collect.
            if (!presenter2.hasRoute() || book.getPaymentType() == null || book.getPaymentType().intValue() != 13 || totalAmount <= 0.0d) {
                TextView tvWarningBalance = (TextView) getCachedView(R.id.tvWarningBalance);
                Intrinsics.checkNotNullExpressionValue(tvWarningBalance, "tvWarningBalance");
                UiUtils.gone(tvWarningBalance);
                return;
            }
            String formatCurrency = CurrencyHelper.INSTANCE.formatCurrency(book.getCurrencyISO(), totalAmount);
            TextView tvWarningBalance2 = (TextView) getCachedView(R.id.tvWarningBalance);
            Intrinsics.checkNotNullExpressionValue(tvWarningBalance2, "tvWarningBalance");
            tvWarningBalance2.setText(getString(R.string.remind_collect_money_after_trip, formatCurrency));
            TextView tvWarningBalance3 = (TextView) getCachedView(R.id.tvWarningBalance);
            Intrinsics.checkNotNullExpressionValue(tvWarningBalance3, "tvWarningBalance");
            UiUtils.makeVisible(tvWarningBalance3);
        }
    }

    /**
     * Shows the change options when the entered amount is above the amount due; the dialog is not
     * cancelable. For type 1 the change is enteredAmount minus the receipt total; for other types
     * it is enteredAmount minus d. For example, type 1 with 100 entered and a total of 82.5 shows
     * 17.5. It needs a receipt and returns without showing anything when enteredAmount is null.
     */
    @SuppressLint("InflateParams")
    public final void showReturnChangeDialog(final boolean z, final Integer num, final Double d) {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        Intrinsics.checkNotNullExpressionValue(context, "activity ?: return");
        AlertDialog.Builder builder = UiUtils.getBuilder(context);
        View findViewById = getLayoutInflater().inflate(R.layout.dialog_return_change, null);
        Button btnReturnCash = (Button) findViewById.findViewById(R.id.btnReturnCash);
        Button btnTransferToPax = (Button) findViewById.findViewById(R.id.btnTransferToPax);
        Button btnCancel = (Button) findViewById.findViewById(R.id.btnCancel);
        TextView tvTitle = (TextView) findViewById.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNull(this.receipt);
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        double total = this.receipt.getTotal(this.receipt.getSubTotal(), this.receipt.getAirportActive(), this.receipt.getTollFee(), presenter.getAddressDetail(this.receipt.getCurrencyISO()));
        Double entered = this.enteredAmount;
        if (entered == null) {
            return;
        }
        double change;
        // Any type other than 1, including null, needs d; a null d throws at checkNotNull.
        if (num == null || num.intValue() != 1) {
            Double d3 = this.enteredAmount;
            Intrinsics.checkNotNull(d3);
            Intrinsics.checkNotNull(d);
            change = d3 - d;
        } else {
            Double d3 = this.enteredAmount;
            Intrinsics.checkNotNull(d3);
            change = d3 - total;
        }
        Intrinsics.checkNotNullExpressionValue(tvTitle, "tvTitle");
        Intrinsics.checkNotNull(this.receipt);
        String string = getString(R.string.msg_return_change_options, CurrencyHelper.INSTANCE.formatCurrency(this.receipt.getCurrencyISO(), change));
        tvTitle.setText(HtmlCompat.fromHtml(string, 0));
        builder.setView(findViewById);
        builder.setCancelable(false);
        this.changeDialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        // Cancel closes this dialog and shows excessDialog again if one has been created.
        UiUtils.addOnClick(btnCancel, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            AlertDialog alertDialog = this.changeDialog;
            if (alertDialog != null) {
                alertDialog.cancel();
            }
            AlertDialog dialog = this.excessDialog;
            if (dialog != null) {
                dialog.show();
            }
            return Unit.INSTANCE;
        });
        Intrinsics.checkNotNullExpressionValue(btnTransferToPax, "btnTransferToPax");
        // Transfer: for type 1 the entered amount is sent as the received amount, otherwise as the
        // transferred amount. The partial flag is always false here, whatever z was.
        UiUtils.addOnClick(btnTransferToPax, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            if (num == null || num.intValue() != 1) {
                confirmPaymentFlowWithDefault(this, false, num, Boolean.FALSE, null, this.enteredAmount, 8, null);
            } else {
                confirmPaymentFlowWithDefault(this, false, num, Boolean.FALSE, this.enteredAmount, null, 16, null);
            }
            AlertDialog alertDialog = this.changeDialog;
            if (alertDialog != null) {
                alertDialog.cancel();
            }
            return Unit.INSTANCE;
        });
        Intrinsics.checkNotNullExpressionValue(btnReturnCash, "btnReturnCash");
        // Return cash: type 1 sends neither amount, and other types send d as the transferred
        // amount. z is passed through.
        UiUtils.addOnClick(btnReturnCash, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            if (num == null || num.intValue() != 1) {
                confirmPaymentFlowWithDefault(this, z, num, Boolean.FALSE, null, d, 8, null);
            } else {
                confirmPaymentFlowWithDefault(this, z, num, Boolean.FALSE, null, null, 24, null);
            }
            AlertDialog alertDialog = this.changeDialog;
            if (alertDialog != null) {
                alertDialog.cancel();
            }
            return Unit.INSTANCE;
        });
        AlertDialog alertDialog = this.changeDialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Builds the payment failure sheet for a wallet response. It restarts the presenter, stops any
     * countdown and closes the previous sheet. It needs both an activity and the book; without
     * either, nothing is shown. The message is the error text for the return code, with the server
     * message appended in brackets when present.
     */
    @SuppressLint("InflateParams")
    public final void showPaymentFailedDialog(final WalletResponse walletResponse) {
        startPresenter();
        CountDownTimer countDownTimer2 = countDownTimer;
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        Dialog dialog = failureDialog;
        if (dialog != null) {
            dialog.cancel();
        }
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        Intrinsics.checkNotNullExpressionValue(context, "activity ?: return");
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        BooksViewModel booksViewModel = presenter;
        String str = this.bookId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
            throw null;
        }
        final Book book = booksViewModel.getBook(str);
        if (book != null) {
            final int returnCode = walletResponse.getReturnCode();
            WalletResponse.WalletData response = walletResponse.getResponse();
            CharSequence message = response != null ? response.getMessage() : null;
            View findViewById = getLayoutInflater().inflate(R.layout.payment_failed_dialog, null);
            final TextView tvMsg = (TextView) findViewById.findViewById(R.id.tv_content_mess);
            final TextView tvWaiting = (TextView) findViewById.findViewById(R.id.tv_waiting);
            final Button btnYes = (Button) findViewById.findViewById(R.id.btnYes);
            final Button btnNo = (Button) findViewById.findViewById(R.id.btnNo);
            final Button btnPartial = (Button) findViewById.findViewById(R.id.btnPartial);
            final Button btnCash = (Button) findViewById.findViewById(R.id.btnCash);
            final Button btnResend = (Button) findViewById.findViewById(R.id.btn_resend);
            final Button btnTopUp = (Button) findViewById.findViewById(R.id.btn_top_up);
            String string = getString(ErrorCodes.INSTANCE.getErrorCode(returnCode));
            Intrinsics.checkNotNullExpressionValue(string, "getString(ErrorCode.getErrorCode(returnCode))");
            Intrinsics.checkNotNullExpressionValue(tvMsg, "tvMsg");
            // For example, error text Payment failed with server message Card declined gives
            // Payment failed [Card declined].
            if (message != null && message.length() != 0) {
                string = String.format("%s [%s]", Arrays.copyOf(new Object[]{string, message}, 2));
                Intrinsics.checkNotNullExpressionValue(string, "java.lang.String.format(format, *args)");
            }
            tvMsg.setText(string);

            Integer num = paymentType;
            // The top-up button appears only for type 13 on auto-assigned books.
            if (num != null && num.intValue() == 13) {
                BooksViewModel presenter2 = getPresenter();
                Intrinsics.checkNotNull(presenter2);
                if (presenter2.isAutoAssign()) {
                    Intrinsics.checkNotNullExpressionValue(btnTopUp, "btnTopUp");
                    UiUtils.makeVisible(btnTopUp);
                }
            }
            final BottomSheetDialog createDialog = UiUtils.createDialog(context);
            // The sheet is not cancelable, so it closes only through the buttons that cancel it or
            // when a later sheet replaces it.
            createDialog.setCancelable(false);
            createDialog.setContentView(findViewById);
            createDialog.show();

            btnYes.setText(R.string.retry);
            Intrinsics.checkNotNullExpressionValue(btnYes, "btnYes");
            // Yes retries the same type with confirmation. Partial does the same with z set to
            // true.
            UiUtils.addOnClick(btnYes, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                createDialog.cancel();
                processPaymentWithDefault(this, false, paymentType, null, 4, null);
                return Unit.INSTANCE;
            });
            Intrinsics.checkNotNullExpressionValue(btnNo, "btnNo");
            // No keeps the sheet open in a waiting state. It disables No, Partial and Top-up,
            // hides Yes, the message and Resend, and shows a disabled cash button when cash is
            // enabled. It then starts a 30 s countdown and sends otherMethod with the formatted
            // total and the receipt's auth amount (0 without a receipt).
            UiUtils.addOnClick(btnNo, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                btnNo.setEnabled(false);
                btnPartial.setEnabled(false);
                btnTopUp.setEnabled(false);
                UiUtils.gone(btnYes);
                UiUtils.gone(tvMsg);
                UiUtils.gone(btnResend);
                if (cashEnabled) {
                    btnCash.setEnabled(false);
                    UiUtils.makeVisible(btnCash);
                }
                tvWaiting.setText(R.string.waiting_for_change_payment);
                UiUtils.makeVisible(tvWaiting);
                // The countdown goes through the default bridge, with 0 and mask 64, so it lasts
                // 30 s like the others.
                startPaymentCountdownWithDefault(this, btnYes, btnNo, btnPartial, btnCash, btnResend, btnTopUp, 0L, 64, null);
                double balance = getTotalAmount();
                BooksViewModel presenter3 = getPresenter();
                Intrinsics.checkNotNull(presenter3);
                BooksViewModel booksViewModel2 = presenter3;
                String str3 = this.bookId;
                if (str3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bookId");
                    throw null;
                }
                String psgUserId = book.getPsgUserId();
                String formatCurrency = CurrencyHelper.INSTANCE.formatCurrency(book.getCurrencyISO(), balance);
                CurrencyHelper currencyHelper = CurrencyHelper.INSTANCE;
                String currencyISO = book.getCurrencyISO();
                Receipt localReceiptChanged = receipt;
                booksViewModel2.otherMethod(str3, psgUserId, returnCode, formatCurrency, currencyHelper.formatCurrency(currencyISO, localReceiptChanged != null ? localReceiptChanged.getAuthAmount() : 0.0d), null, null, null);
                return Unit.INSTANCE;
            });
            Intrinsics.checkNotNullExpressionValue(btnResend, "btnReSend");
            // Resend: when the response's cache flag is FALSE, the whole payment is retried
            // without confirmation. A TRUE or missing flag resends through sendPaymentRequest
            // instead. The sheet stays open in both cases.
            UiUtils.addOnClick(btnResend, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                WalletResponse.WalletData response2 = walletResponse.getResponse();
                if (Intrinsics.areEqual(response2 != null ? response2.getCache() : null, Boolean.FALSE)) {
                    processPayment(false, paymentType, Boolean.FALSE);
                    return Unit.INSTANCE;
                }
                sendPaymentRequest(btnYes, btnResend, btnNo, btnPartial, btnCash, btnTopUp, book, returnCode, walletResponse);
                return Unit.INSTANCE;
            });
            Intrinsics.checkNotNullExpressionValue(btnPartial, "btnPartial");
            UiUtils.addOnClick(btnPartial, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                createDialog.cancel();
                processPaymentWithDefault(this, true, paymentType, null, 4, null);
                return Unit.INSTANCE;
            });
            Intrinsics.checkNotNullExpressionValue(btnCash, "btnCash");
            // Cash fallback uses code 17 when the book has delivery info that is not shop-for-you,
            // and 1 otherwise. So books without delivery info and shop-for-you deliveries both use
            // 1.
            UiUtils.addOnClick(btnCash, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                createDialog.cancel();
                cashSelected = true;
                DeliveryTask deliveryInfo = book.getDeliveryInfo();
                processPaymentWithDefault(this, false, (deliveryInfo != null && !deliveryInfo.isShopForYou()) ? 17 : 1, null, 4, null);
                return Unit.INSTANCE;
            });
            Intrinsics.checkNotNullExpressionValue(btnTopUp, "btnTopUp");
            // Top-up reads the driver and passenger balances, using 0 when either is absent. The
            // ceiling starts at getBalanceCurrencyValue. When the driver balance minus
            // getPaidCurrencyValue is at or below that ceiling, the ceiling becomes 0.1 less than
            // the smaller of the two. The amount needed is the total minus the passenger balance.
            UiUtils.addOnClick(btnTopUp, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                WalletResponse.WalletData response2 = walletResponse.getResponse();
                double paxBalance = 0.0d;
                Double driverBalance;
                double doubleValue;
                if (response2 != null && (driverBalance = response2.getDriverBalance()) != null) {
                    doubleValue = driverBalance;
                } else {
                    doubleValue = 0.0d;
                }
                WalletResponse.WalletData response3 = walletResponse.getResponse();
                if (response3 != null) {
                    Double paxBalanceValue = response3.getPaxBalance();
                    if (paxBalanceValue != null) {
                        paxBalance = paxBalanceValue;
                    }
                }
                double maxTopUp = getBalanceCurrencyValue();
                double paidCurrencyValue = doubleValue - getPaidCurrencyValue();
                if (!(paidCurrencyValue > maxTopUp)) {
                    if (paidCurrencyValue == maxTopUp) {
                        maxTopUp -= 0.1;
                    } else {
                        maxTopUp = paidCurrencyValue - 0.1;
                    }
                }
                double totalAmount = getTotalAmount();
                double d2 = totalAmount - paxBalance;
                // Example: a driver balance of 50 minus 10 paid gives 40, above a ceiling of 30,
                // so 30 stays. A total of 45 with a passenger balance of 20 needs 25, so the
                // dialog opens with 50, 20, 30 and 45. With a driver balance of 30 instead, the
                // ceiling becomes 19.9, below 25, so the limit toast shows.
                if (doubleValue < d2) {
                    UiUtils.showToastRes(context, R.string.insufficient_try_another, true);
                } else if (maxTopUp < d2) {
                    UiUtils.showToastRes(context, R.string.error_change_amount_lt_max, false);
                } else {
                    showTopUpDialog(doubleValue, paxBalance, maxTopUp, totalAmount);
                }
                return Unit.INSTANCE;
            });
            // The return code decides which controls the sheet starts with. The button handlers
            // above are attached in every case.
            switch (returnCode) {
                case -1:
                    if (tvWaiting != null) {
                        tvWaiting.setText(getString(R.string.new_method_x, getString(getPaymentMethodStringRes())));
                    }
                    btnYes.setText(R.string.complete);
                    UiUtils.gone(tvMsg);
                    UiUtils.gone(btnCash);
                    Intrinsics.checkNotNullExpressionValue(tvWaiting, "tvWaiting");
                    UiUtils.makeVisible(tvWaiting);
                    UiUtils.makeVisible(btnYes);
                    break;
                // These two codes send the payment request immediately, which starts its 30 s
                // countdown, and offer Resend instead of Yes and Partial.
                case 113:
                case 528:
                    tvMsg.setText(getString(R.string.complete_wait_auth));
                    sendPaymentRequest(btnYes, btnResend, btnNo, btnPartial, btnCash, btnTopUp, book, returnCode, walletResponse);
                    UiUtils.gone(btnYes);
                    UiUtils.gone(btnPartial);
                    UiUtils.makeVisible(btnResend);
                    break;
                // Waiting state: Yes is shown but stays disabled, together with No, until the
                // countdown finishes.
                case 201:
                    tvMsg.setTextColor(ContextCompat.getColor(context, R.color.black));
                    tvMsg.setText(getString(R.string.waiting_for_payment));
                    startPaymentCountdown(btnYes, btnNo, btnPartial, btnCash, btnResend, btnTopUp, 30000L);
                    UiUtils.makeVisible(btnYes);
                    btnYes.setEnabled(false);
                    btnNo.setEnabled(false);
                    UiUtils.gone(btnPartial);
                    UiUtils.gone(btnResend);
                    break;
                // 515 offers Partial and No; 519 offers only No.
                case 515:
                    UiUtils.gone(btnYes);
                    Intrinsics.checkNotNullExpressionValue(tvWaiting, "tvWaiting");
                    UiUtils.gone(tvWaiting);
                    UiUtils.makeVisible(tvMsg);
                    UiUtils.makeVisible(btnPartial);
                    UiUtils.makeVisible(btnNo);
                    break;
                case 519:
                    UiUtils.gone(btnYes);
                    Intrinsics.checkNotNullExpressionValue(tvWaiting, "tvWaiting");
                    UiUtils.gone(tvWaiting);
                    UiUtils.gone(btnPartial);
                    UiUtils.makeVisible(tvMsg);
                    UiUtils.makeVisible(btnNo);
                    break;
                // Any other code offers Yes and No, without the cash and partial buttons.
                default:
                    Intrinsics.checkNotNullExpressionValue(tvWaiting, "tvWaiting");
                    UiUtils.gone(tvWaiting);
                    UiUtils.gone(btnPartial);
                    UiUtils.makeVisible(tvMsg);
                    UiUtils.makeVisible(btnYes);
                    UiUtils.makeVisible(btnNo);
                    UiUtils.gone(btnCash);
                    break;
            }
            // Stored only when a sheet was built, so a missing book leaves the earlier, already
            // cancelled sheet in the field.
            this.failureDialog = createDialog;
        }
    }

    /**
     * Asks for the amount received. The allowed range runs from the receipt total to the total
     * plus the wallet balance from getBalanceCurrencyValue, and the dialog is not cancelable. It
     * needs a receipt.
     */
    @SuppressLint("InflateParams")
    public final void showInputExcessDialog(final boolean z, final Integer num) {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        Intrinsics.checkNotNullExpressionValue(context, "activity ?: return");
        AlertDialog.Builder builder = UiUtils.getBuilder(context);
        View findViewById = getLayoutInflater().inflate(R.layout.input_excess_dialog, null);
        Button btnConfirm = (Button) findViewById.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) findViewById.findViewById(R.id.btnCancel);
        final EditText edtAmount = (EditText) findViewById.findViewById(R.id.edtAmount);
        final ImageView imvClean = (ImageView) findViewById.findViewById(R.id.imvClean);
        TextView tvDescription = (TextView) findViewById.findViewById(R.id.tvDescription);
        Intrinsics.checkNotNullExpressionValue(tvDescription, "tvDescription");
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        // Only the description depends on isSyncing here; the same check decides at confirm time
        // whether a change step can follow.
        tvDescription.setText(presenter.isSyncing() ? getString(R.string.msg_return_change) : getString(R.string.msg_return_change_in_cash_or_transferred));
        TextInputLayout inputLayout = (TextInputLayout) findViewById.findViewById(R.id.input_layout_amount);
        View findViewById2 = findViewById.findViewById(R.id.imvClean);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById<ImageView>(R.id.imvClean)");

        UiUtils.addOnClick(findViewById2, it -> {
            edtAmount.setText("");
            return Unit.INSTANCE;
        });
        // The field is prefilled from enteredAmount unless that is null or 0. processPayment sets
        // it to the total just before, so the field normally starts at the total.
        Double entered = this.enteredAmount;
        if (entered != null && !Intrinsics.areEqual(entered, 0.0)) {
            edtAmount.setText(String.valueOf(this.enteredAmount));
            edtAmount.setSelection(String.valueOf(this.enteredAmount).length());
        }
        Intrinsics.checkNotNull(this.receipt);
        BooksViewModel presenter2 = getPresenter();
        Intrinsics.checkNotNull(presenter2);
        // For example, a total of 82.5 and a balance of 20 give the hint range 82.5 to 102.5.
        final double total = this.receipt.getTotal(this.receipt.getSubTotal(), this.receipt.getAirportActive(), this.receipt.getTollFee(), presenter2.getAddressDetail(this.receipt.getCurrencyISO()));
        final double maxTopup = getBalanceCurrencyValue();
        final double balanceCurrencyValue = maxTopup + total;
        String formatCurrency = CurrencyHelper.INSTANCE.formatCurrency(this.receipt.getCurrencyISO(), balanceCurrencyValue);
        Intrinsics.checkNotNullExpressionValue(inputLayout, "inputLayout");
        Receipt hintReceipt = this.receipt;
        String string = getString(R.string.amount_min_max_x, CurrencyHelper.INSTANCE.formatCurrency(hintReceipt != null ? hintReceipt.getCurrencyISO() : null, total), formatCurrency);
        inputLayout.setHint(string);
        Intrinsics.checkNotNullExpressionValue(edtAmount, "edtAmount");
        UiUtils.addTextChangeListener(edtAmount, s -> {
            if (edtAmount.getText().length() > 0) {
                UiUtils.makeVisible(imvClean);
            } else {
                UiUtils.gone(imvClean);
            }
            return Unit.INSTANCE;
        });
        builder.setView(findViewById);
        builder.setCancelable(false);
        this.excessDialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        UiUtils.addOnClick(btnCancel, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            AlertDialog alertDialog = this.excessDialog;
            if (alertDialog != null) {
                alertDialog.cancel();
            }
            return Unit.INSTANCE;
        });
        Intrinsics.checkNotNullExpressionValue(btnConfirm, "btnConfirm");
        UiUtils.addOnClick(btnConfirm, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            String input = edtAmount.getText().toString();
            // Empty input or a lone dot is ignored and the dialog stays open.
            if (input.length() == 0 || input.equals(".")) {
                return Unit.INSTANCE;
            }
            double parseDouble = Double.parseDouble(input);
            // Input below the total shows the minimum, and the dialog stays open.
            if (parseDouble < total) {
                Receipt minReceipt = this.receipt;
                String string2 = getString(R.string.min_amount, CurrencyHelper.INSTANCE.formatCurrency(minReceipt != null ? minReceipt.getCurrencyISO() : null, total));
                Intrinsics.checkNotNullExpressionValue(string2, "getString(\n             \u2026al)\n                    )");
                UiUtils.showToastText(context, string2, true);
                return Unit.INSTANCE;
            }
            // Input above the maximum shows, for type 1, the maximum (total plus balance); other
            // types get a generic message. The dialog stays open.
            if (parseDouble > balanceCurrencyValue) {
                if (num == null || num.intValue() != 1) {
                    String queryParameterTooHigh = getString(R.string.error_change_amount_lt_max);
                    Intrinsics.checkNotNullExpressionValue(queryParameterTooHigh, "getString(\n             \u2026                        )");
                    UiUtils.showToastText(context, queryParameterTooHigh, true);
                } else {
                    Receipt maxReceipt = this.receipt;
                    String string3 = getString(R.string.max_must_be, CurrencyHelper.INSTANCE.formatCurrency(maxReceipt != null ? maxReceipt.getCurrencyISO() : null, maxTopup + total));
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(\n             \u2026                        )");
                    UiUtils.showToastText(context, string3, true);
                }
                return Unit.INSTANCE;
            }
            BooksViewModel presenter3 = getPresenter();
            Intrinsics.checkNotNull(presenter3);
            // When isSyncing is true, the input is sent directly as the received amount, with no
            // change step.
            if (presenter3.isSyncing()) {
                confirmPaymentFlowWithDefault(this, z, num, Boolean.FALSE, StringsKt.toDoubleOrNull(edtAmount.getText().toString()), null, 16, null);
            } else {
                // Otherwise, anything above the total opens the change dialog measured against
                // the total. An exact total, or a null result from bs1.i, is confirmed as received.
                this.enteredAmount = StringsKt.toDoubleOrNull(edtAmount.getText().toString());
                Double enteredNow = this.enteredAmount;
                if (enteredNow != null && enteredNow > total) {
                    showReturnChangeDialog(z, num, total);
                } else {
                    confirmPaymentFlowWithDefault(this, z, num, Boolean.FALSE, StringsKt.toDoubleOrNull(edtAmount.getText().toString()), null, 16, null);
                }
            }

            // Every accepted amount closes this dialog. The change dialog's Cancel button can
            // reopen it.
            AlertDialog alertDialog2 = this.excessDialog;
            if (alertDialog2 != null) {
                alertDialog2.cancel();
            }
            return Unit.INSTANCE;
        });
        AlertDialog alertDialog = this.excessDialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Builds the SOS dialog, which is not cancelable. Each contact row requests a location report
     * and dials the contact's full number; a contact without a phone throws at checkNotNull.
     */
    @SuppressLint("InflateParams")
    public final void showSosDialog() {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        Intrinsics.checkNotNullExpressionValue(context, "activity ?: return");
        AlertDialog.Builder builder = UiUtils.getBuilder(context);
        View findViewById = getLayoutInflater().inflate(R.layout.sos_dialog, null);
        Button btnCall = (Button) findViewById.findViewById(R.id.btnCallPolice);
        Button btnCancel = (Button) findViewById.findViewById(R.id.btnCancel);
        Button btnCommandCenter = (Button) findViewById.findViewById(R.id.btnCommandCenter);
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        // The command-center button is hidden only when both isTracking and isMultiStop are false.
        if (!presenter.isTracking()) {
            BooksViewModel presenter2 = getPresenter();
            Intrinsics.checkNotNull(presenter2);
            if (!presenter2.isMultiStop()) {
                Intrinsics.checkNotNullExpressionValue(btnCommandCenter, "btnCommandCenter");
                UiUtils.gone(btnCommandCenter);
            }
        }
        Intrinsics.checkNotNullExpressionValue(btnCommandCenter, "btnCommandCenter");
        UiUtils.addOnClick(btnCommandCenter, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            BooksViewModel presenter3 = PaymentFragment.this.getPresenter();
            Intrinsics.checkNotNull(presenter3);
            String deviceId = presenter3.getDeviceId();
            BooksViewModel presenter4 = PaymentFragment.this.getPresenter();
            Intrinsics.checkNotNull(presenter4);
            String paymentMethod = presenter4.getPaymentMethod();
            BooksViewModel presenter5 = PaymentFragment.this.getPresenter();
            Intrinsics.checkNotNull(presenter5);
            boolean multiStop = presenter5.isMultiStop();
            showCallOption(deviceId, paymentMethod, getString(R.string.help_centre), multiStop, null);
            return Unit.INSTANCE;
        });
        // Evaluated once, when the dialog is built. The call button's label and branch use this
        // value, but the dial reads emergencyNumber at click time.
        final boolean emergencyNumberAvailable = this.hasEmergencyNumber();
        RecyclerView recyclerView = (RecyclerView) findViewById.findViewById(R.id.rvEmergenciesContact);
        this.contactsList = recyclerView;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            // The adapter receives the same emergencyContacts instance that the alerts observer
            // fills.
            recyclerView.setAdapter(new ContactsAdapter(this.emergencyContacts, value -> {
                EmergencyContact contact = (EmergencyContact) value;
                Intrinsics.checkNotNullParameter(contact, "it");
                requestLocationUpdate();
                PhoneNumber phone = contact.getPhone();
                Intrinsics.checkNotNull(phone);
                PaymentFragment.this.showMessageAndDismiss(phone.getFull());
                return Unit.INSTANCE;
            }));
        }
        if (emergencyNumberAvailable) {
            Intrinsics.checkNotNullExpressionValue(btnCall, "btnCall");
            String number = this.emergencyNumber;
            btnCall.setText(getString((number != null && number.length() > 0) ? R.string.police : R.string.notify_command_center));
        } else {
            Intrinsics.checkNotNullExpressionValue(btnCall, "btnCall");
            btnCall.setText(getString(R.string.notify_command_center));
        }
        builder.setView(findViewById);
        builder.setCancelable(false);
        this.sosDialog = builder.create();
        // The location report through callSOSToCC is requested either way. With a number, the
        // number is then dialled; without one, the dialog only closes.
        UiUtils.addOnClick(btnCall, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            requestLocationUpdate();
            if (emergencyNumberAvailable) {
                showMessageAndDismiss(this.emergencyNumber);
            } else {
                AlertDialog alertDialog = this.sosDialog;
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
            return Unit.INSTANCE;
        });
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        UiUtils.addOnClick(btnCancel, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            AlertDialog alertDialog = this.sosDialog;
            if (alertDialog != null) {
                alertDialog.cancel();
            }
            return Unit.INSTANCE;
        });
        AlertDialog alertDialog = this.sosDialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Asks how much to transfer for a top-up. d is the driver balance, d2 the passenger balance,
     * d3 the ceiling and d4 the total. The minimum is d4 minus d2, rounded with the currency's
     * digits and mode; without settings it uses 2 digits and a null mode. It needs a receipt with
     * a currency.
     */
    @SuppressLint("InflateParams")
    public final void showTopUpDialog(final double d, final double d2, final double d3, final double d4) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
        AlertDialog.Builder builder = UiUtils.getBuilder(activity);
        View findViewById = getLayoutInflater().inflate(R.layout.input_excess_dialog, null);
        Button btnConfirm = (Button) findViewById.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) findViewById.findViewById(R.id.btnCancel);
        final EditText edtAmount = (EditText) findViewById.findViewById(R.id.edtAmount);
        final ImageView imvClean = (ImageView) findViewById.findViewById(R.id.imvClean);
        TextView tvDescription = (TextView) findViewById.findViewById(R.id.tvDescription);
        TextInputLayout inputLayout = (TextInputLayout) findViewById.findViewById(R.id.input_layout_amount);
        View findViewById2 = findViewById.findViewById(R.id.imvClean);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById<ImageView>(R.id.imvClean)");
        UiUtils.addOnClick(findViewById2, it -> {
            edtAmount.setText("");
            return Unit.INSTANCE;
        });
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        BooksViewModel booksViewModel = presenter;
        Intrinsics.checkNotNull(this.receipt);
        String currencyISO = this.receipt.getCurrencyISO();
        Intrinsics.checkNotNull(currencyISO);
        CurrencySettings.CurrencyPrecision rounding = booksViewModel.getAddressDetail(currencyISO);
        final double minAmount = CurrencyHelper.INSTANCE.roundWithMode(d4 - d2, rounding != null ? rounding.getDigits() : 2, rounding != null ? rounding.getMode() : null);
        // For example, a total of 45 with a passenger balance of 20 prefills 25.0 and shows the
        // hint 25 to 30 when the ceiling is 30. A minimum of exactly 0 leaves the field empty.
        if (minAmount != 0.0d) {
            edtAmount.setText(String.valueOf(minAmount));
            edtAmount.setSelection(String.valueOf(minAmount).length());
        }
        BooksViewModel presenter2 = getPresenter();
        Intrinsics.checkNotNull(presenter2);
        if (presenter2.isSyncing()) {
            Intrinsics.checkNotNullExpressionValue(tvDescription, "tvDescription");
            tvDescription.setText(HtmlCompat.fromHtml(getString(R.string.payment_description_top_up_for_pax), 63));
        } else {
            Intrinsics.checkNotNullExpressionValue(tvDescription, "tvDescription");
            tvDescription.setText(HtmlCompat.fromHtml(getString(R.string.msg_return_change_in_cash_or_transferred), 63));
        }
        Intrinsics.checkNotNullExpressionValue(inputLayout, "inputLayout");
        String string = getString(R.string.amount_min_max_x, CurrencyHelper.INSTANCE.formatCurrency(this.receipt != null ? this.receipt.getCurrencyISO() : null, minAmount), CurrencyHelper.INSTANCE.formatCurrency(this.receipt != null ? this.receipt.getCurrencyISO() : null, d3));
        inputLayout.setHint(string);
        Intrinsics.checkNotNullExpressionValue(edtAmount, "edtAmount");
        UiUtils.addTextChangeListener(edtAmount, s -> {
            if (edtAmount.getText().length() > 0) {
                UiUtils.makeVisible(imvClean);
            } else {
                UiUtils.gone(imvClean);
            }
            return Unit.INSTANCE;
        });
        builder.setView(findViewById);
        builder.setCancelable(false);
        final AlertDialog show = builder.show();
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        UiUtils.addOnClick(btnCancel, it -> {
            show.cancel();
            return Unit.INSTANCE;
        });
        Intrinsics.checkNotNullExpressionValue(btnConfirm, "btnConfirm");
        UiUtils.addOnClick(btnConfirm, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            CharSequence text1 = edtAmount.getText();
            // Empty input or a lone dot does nothing. Out-of-range input shows a toast and keeps
            // the dialog open. Valid input closes the dialog before anything is sent.
            if (text1 != null && text1.length() != 0 && !Intrinsics.areEqual(edtAmount.getText().toString(), ".")) {
                double parseDouble = Double.parseDouble(edtAmount.getText().toString());
                if (parseDouble < minAmount) {
                    Receipt localReceiptChanged = receipt;
                    String string2 = getString(R.string.min_must_be, CurrencyHelper.INSTANCE.formatCurrency(localReceiptChanged != null ? localReceiptChanged.getCurrencyISO() : null, minAmount));
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(\n             \u2026in)\n                    )");
                    UiUtils.showToastText(activity, string2, true);
                    return Unit.INSTANCE;
                }
                if (parseDouble > d3) {
                    Receipt localReceiptChanged2 = receipt;
                    String string3 = getString(R.string.max_must_be, CurrencyHelper.INSTANCE.formatCurrency(localReceiptChanged2 != null ? localReceiptChanged2.getCurrencyISO() : null, d3));
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(\n             \u2026Up)\n                    )");
                    UiUtils.showToastText(activity, string3, true);
                    return Unit.INSTANCE;
                }
                show.cancel();
                BooksViewModel presenter3 = getPresenter();
                Intrinsics.checkNotNull(presenter3);
                // With isSyncing, type 1 sends the unrounded d4 minus d2 as the transferred
                // amount, whatever was typed; other types send the typed amount.
                if (presenter3.isSyncing()) {
                    Integer num = paymentType;
                    if (num == null || num.intValue() != 1) {
                        confirmPaymentFlowWithDefault(this, false, paymentType, Boolean.FALSE, null, parseDouble, 8, null);
                    } else {
                        confirmPaymentFlowWithDefault(this, false, paymentType, Boolean.FALSE, null, d4 - d2, 8, null);
                    }
                } else {
                    // Otherwise, an amount equal to the rounded minimum is sent directly, and any
                    // other valid amount opens the change dialog with the minimum as the amount
                    // due. For example, with a minimum of 25, 30 typed and a type other than 1,
                    // the change shown is 5.
                    enteredAmount = parseDouble;
                    Double entered = enteredAmount;
                    if (entered != null && Intrinsics.areEqual(minAmount, entered)) {
                        confirmPaymentFlowWithDefault(this, false, paymentType, Boolean.FALSE, null, parseDouble, 8, null);
                    } else {
                        showReturnChangeDialog(false, paymentType, minAmount);
                    }
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Called from onDestroyView after super, so a recreated view starts with an empty cache.
     */
    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.payment_frag;
    }

    /**
     * Returns the view for an id from the current fragment view and caches it by id. Without a
     * view it returns null and caches nothing. An id that is not found caches null, which counts
     * as absent, so it is searched again next time.
     */
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    // Lets checked JSON exceptions pass through without being declared
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable, such as a JSONException, is thrown
        // unchanged. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * The no-argument constructor builds the factory, and the marker constructor just delegates to
     * it.
     */
    public static final class PaymentFragmentFactory {
        public PaymentFragmentFactory() {
        }

        public PaymentFragmentFactory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Default-argument bridge: bit 2 drops the stop and bit 4 sets tabSize to 0.
         */
        public static PaymentFragment newInstanceWithDefault(PaymentFragmentFactory paymentFragment, String str, DeliveryTask.Stop stop, Integer num, int i, Object obj) {
            if ((i & 2) != 0) {
                stop = null;
            }
            if ((i & 4) != 0) {
                num = Integer.valueOf(0);
            }
            return paymentFragment.newInstance(str, stop, num);
        }

        /**
         * bookId is checked for null. The stop and tabSize may be null; a null tabSize is stored
         * as 0.
         */
        public final PaymentFragment newInstance(String bookId, DeliveryTask.Stop recipient, Integer tabSize) {
            Intrinsics.checkNotNullParameter(bookId, "bookId");
            PaymentFragment paymentFragment = new PaymentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bookId", bookId);
            bundle.putSerializable("recipient", recipient);
            bundle.putInt("tabSize", tabSize != null ? tabSize.intValue() : 0);
            paymentFragment.setArguments(bundle);
            return paymentFragment;
        }
    }

    /** Lets Glide place the avatar, or the default avatar when it cannot be loaded. */
    private static final class AvatarLoadListener implements RequestListener<String, Bitmap> {
        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }
    }
}
