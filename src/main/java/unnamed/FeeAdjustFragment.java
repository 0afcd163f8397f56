/*
 * Lets the driver adjust a booking's fare items and submit the result to the presenter.
 * onViewCreated loads the receipt for bookId, binds it through bindReceiptViews and leaves Save
 * disabled. Each edit path (fee dialog, services dialog, heavy-traffic switch, detail text) writes
 * into the receipt field and calls updateSaveButton, and all but the detail text also call
 * updateSubTotal. saveChanges checks isWithinPaymentLimit on the stored subtotal before it passes
 * services and receipt to the presenter. Click handlers are small Function1 objects, most of them
 * inner classes that reach the fragment's receipt and views through a cache that lives as long as
 * the view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalix.driver.Header;
import com.mivitra.applecabs.driver.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.inject.Inject;
import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class FeeAdjustFragment extends AppFragment<BooksViewModel> {
    /**
     * Created lazily by findViewCached and keyed by view id. onDestroyView clears it so views of a
     * destroyed hierarchy are not handed out later.
     */
    public HashMap viewCache;
    /**
     * Must be set through setBookId before onViewCreated runs, or onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    public String bookId;
    /**
     * Working receipt that every edit writes into. It is assigned in onViewCreated, and the
     * checked accessors below throw UninitializedPropertyAccessException while it is still null.
     */
    public Receipt receipt;
    /**
     * List confirmed in the services dialog, null until setServices is called. While it is null,
     * the book's own list is shown and saveChanges makes no setSelectedServices call.
     */
    public ArrayList<BookService> services;

    @Override
    public boolean allowsBackNavigation() {
        // Back navigation is allowed exactly when the presenter's consumePendingFlag returns true.
        BooksViewModel presenter = this.getPresenter();
        Intrinsics.checkNotNull(presenter);
        return presenter.consumePendingFlag();
    }

    /**
     * Returns false only when the fleet's payment limit is on and the receipt total for newSubTotal,
     * with airport and toll fees, exceeds the presenter's getDistanceTo value for the receipt
     * currency. Without a payment limit, no limit applies.
     */
    public final boolean isWithinPaymentLimit(double newSubTotal) {
        if (this.receipt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("receipt");
        }
        if (this.receipt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("receipt");
        }
        // The airport flag and toll fee come from the receipt, so between calls only the
        // newSubTotal part of the total changes.
        var airportActive = this.receipt.getAirportActive();
        if (this.receipt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("receipt");
        }
        var tollFee = this.receipt.getTollFee();
        BooksViewModel presenter = this.getPresenter();
        Intrinsics.checkNotNull(presenter);
        if (this.receipt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("receipt");
        }
        var currencyISO = this.receipt.getCurrencyISO();
        // The presenter's value for the receipt currency is the fourth input to getTotal, next to
        // the subtotal, the airport flag and the toll fee.
        var addressDetail = presenter.getAddressDetail(currencyISO);
        var cost = this.receipt.getTotal(newSubTotal, airportActive, tollFee, addressDetail);
        BooksViewModel pauseCheck = this.getPresenter();
        Intrinsics.checkNotNull(pauseCheck);
        // The limit is compared only while isOfflineMode is true. In every other case any total
        // passes and true is returned.
        if (pauseCheck.isOfflineMode()) {
            BooksViewModel presenter2 = this.getPresenter();
            Intrinsics.checkNotNull(presenter2);
            if (this.receipt == null) {
                Intrinsics.throwUninitializedPropertyAccessException("receipt");
            }
            var currencyISO2 = this.receipt.getCurrencyISO();
            var limit = presenter2.getDistanceTo(currencyISO2);
            // Example: a total of 120 against a limit of 100 fails and shows payment_over_limit
            // with 100 formatted in the receipt currency. A total equal to the limit passes.
            if (cost > limit) {
                var activity = this.getActivity();
                if (activity != null) {
                    var arg = new Object[] {CurrencyHelper.INSTANCE.formatCurrency(this.receipt.getCurrencyISO(), limit)};
                    var message1 = this.getString(R.string.payment_over_limit, arg);
                    Intrinsics.checkNotNullExpressionValue(message1, "getString(\n             \u2026it)\n                    )");
                    UiUtils.showMessageText(activity, message1);
                    return false;
                }

                // Without an attached activity the message is skipped, but the check still fails.
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public void clearViewCache() {
        var viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // type 1 edits the basic fare, any other value edits the other fees
    @SuppressLint(value={"InflateParams"})
    public final void showEditDialog(double input, int type, TextView viewEdit) {
        var dialogView = this.getLayoutInflater().inflate(R.layout.payment_edit_dialog, null);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        // Only positive amounts prefill the field; zero or a negative amount leaves it empty.
        var feeNumb = "";
        if (input > 0) {
            feeNumb = String.valueOf(input);
        }

        // Drops a trailing whole-number part so that 25.0 shows as 25, while 12.5 stays 12.5.
        if (StringsKt.endsWith(feeNumb, ".0", false)) {
            feeNumb = StringsKt.replace(feeNumb, ".0", "", false);
        }
        double otherFeeDriverCanInput = 0.0;
        var isLimit = false;
        // Only the other-fees dialog can enforce the driver input limit. For the basic fare
        // isLimit stays false, so the watcher ignores the amount read next.
        if (type != 1) {
            if (this.receipt == null) {
                Intrinsics.throwUninitializedPropertyAccessException("receipt");
            }

            isLimit = this.receipt.getOtherFeeLimitDriverInputActive();
        }

        if (this.receipt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("receipt");
        }

        otherFeeDriverCanInput = this.receipt.getOtherFeeDriverCanInput();
        EditText edtOtherFee = dialogView.findViewById(R.id.edtOtherFee);
        View btnEdit = dialogView.findViewById(R.id.btnEdit);
        View btnCancel = dialogView.findViewById(R.id.btnCancel);
        View imvClean = dialogView.findViewById(R.id.imvClean);
        Intrinsics.checkNotNullExpressionValue(imvClean, "imvClean");
        UiUtils.addOnClick(imvClean, new ClearTextClick(edtOtherFee));
        Intrinsics.checkNotNullExpressionValue(tvTitle, "tvTitle");
        String title;
        if (type != 1) {
            title = this.getString(R.string.other_fees);
        } else {
            title = this.getString(R.string.basic_fare);
        }

        tvTitle.setText(title);
        Intrinsics.checkNotNullExpressionValue(edtOtherFee, "edtOtherFee");
        // Attached before the prefill below. The watcher keeps the limit flag and amount for the
        // life of the dialog and alone decides when btnEdit is enabled.
        UiUtils.addTextChangeListener(edtOtherFee, new FeeInputWatcher(btnEdit, isLimit, otherFeeDriverCanInput));
        edtOtherFee.setText(feeNumb);
        // Puts the cursor after the prefilled digits.
        edtOtherFee.setSelection(feeNumb.length());
        var ac = this.getActivity();

        // With no activity or no builder, nothing is shown and neither button gets a handler.
        if (ac != null) {
            var builder = UiUtils.getBuilder(ac);
            if (builder != null) {
                builder.setView(dialogView);
                // The button handlers are attached after show because they need this AlertDialog
                // instance to close it.
                AlertDialog dialog2 = builder.show();
                Intrinsics.checkNotNullExpressionValue(btnEdit, "btnEdit");
                UiUtils.addOnClick(btnEdit, new ConfirmFeeClick(edtOtherFee, type, viewEdit, dialog2));
                Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
                UiUtils.addOnClick(btnCancel, new CancelFeeClick(dialog2));
                this.showKeyboardFor(edtOtherFee);
            }
        }

    }

    /**
     * Called after every edit. It only ever enables Save, which onViewCreated disabled at the
     * start.
     */
    public final void updateSaveButton() {
        var btn = this.findViewCached(R.id.btn_save);
        Intrinsics.checkNotNullExpressionValue(btn, "btn_save");
        btn.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the cached views so a recreated view hierarchy is looked up afresh.
        this.clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        BooksViewModel presenter = this.getPresenter();
        Intrinsics.checkNotNull(presenter);
        if (this.bookId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
        }
        // A null result leaves the screen unbound: no header, title, fields or Save handler are
        // set up.
        var copiedReceipt = DeviceUtils.INSTANCE.deepCopy(presenter.getReceipt(this.bookId));
        if (copiedReceipt != null) {
            this.receipt = copiedReceipt;
            Header header = (Header) this.findViewCached(R.id.header);
            Intrinsics.checkNotNullExpressionValue(header, "header");
            this.setHeader(header);
            var title = this.getString(R.string.adjust_fees);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.adjust_fees)");
            this.setActivityTitle(title);
            // Needs receipt assigned first, because bindReceiptViews reads the field without any
            // null check.
            this.bindReceiptViews();
            AppCompatButton btn = (AppCompatButton) this.findViewCached(R.id.btn_save);
            Intrinsics.checkNotNullExpressionValue(btn, "btn_save");
            UiUtils.addOnClick(btn, new SaveClick());
            var button = this.findViewCached(R.id.btn_save);
            Intrinsics.checkNotNullExpressionValue(button, "btn_save");
            // Disabled last, so the screen opens with Save off until an edit calls
            // updateSaveButton.
            button.setEnabled(false);
        }
    }

    /**
     * Accessor used by the inner handlers. It throws while receipt has not been set.
     */
    public final Receipt getReceipt() {
        var current = this.receipt;
        if (this.receipt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("receipt");
        }

        return current;
    }

    /**
     * Looks each id up once under the current root view and reuses the result. With no root view
     * it returns null and caches nothing. A lookup that finds nothing is stored as null, and
     * because get then returns null, the next call searches again.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.payment_sub_total_frag;
    }

    public final void bindReceiptViews() {
        // Reads receipt directly, so this must only run after onViewCreated has assigned it.
        var currency = this.receipt.getCurrencyISO();
        TextView tvBasicFee = (TextView) this.findViewCached(R.id.tvBasicFee);
        Intrinsics.checkNotNullExpressionValue(tvBasicFee, "tvBasicFee");
        tvBasicFee.setText(CurrencyHelper.INSTANCE.formatCurrency(currency, this.receipt.getFare()));
        // When the basic fare is not editable, its value, title and divider are hidden, and the
        // value is also disabled below.
        if (!this.receipt.getEditBasicFare()) {
            var tvBasicFee2 = this.findViewCached(R.id.tvBasicFee);
            Intrinsics.checkNotNullExpressionValue(tvBasicFee2, "tvBasicFee");
            UiUtils.gone(tvBasicFee2);
            var tvBasicFeeTitle2 = this.findViewCached(R.id.tvBasicFeeTitle);
            Intrinsics.checkNotNullExpressionValue(tvBasicFeeTitle2, "tvBasicFeeTitle");
            UiUtils.gone(tvBasicFeeTitle2);
            var view = this.findViewCached(R.id.viewBasicFee);
            Intrinsics.checkNotNullExpressionValue(view, "viewBasicFee");
            UiUtils.gone(view);
        }

        var tvBasicFee3 = this.findViewCached(R.id.tvBasicFee);
        Intrinsics.checkNotNullExpressionValue(tvBasicFee3, "tvBasicFee");
        tvBasicFee3.setEnabled(this.receipt.getEditBasicFare());
        // The surcharge row is always hidden, but its amount still counts in updateSubTotal.
        var tvSurcharge = this.findViewCached(R.id.tvSurcharge);
        Intrinsics.checkNotNullExpressionValue(tvSurcharge, "tvSurcharge");
        tvSurcharge.setVisibility(View.GONE);
        var tvSurchargeTitle2 = this.findViewCached(R.id.tvSurchargeTitle);
        Intrinsics.checkNotNullExpressionValue(tvSurchargeTitle2, "tvSurchargeTitle");
        tvSurchargeTitle2.setVisibility(View.GONE);
        var viewSurcharge = this.findViewCached(R.id.viewSurcharge);
        Intrinsics.checkNotNullExpressionValue(viewSurcharge, "viewSurcharge");
        viewSurcharge.setVisibility(View.GONE);
        // With heavy traffic inactive the row is hidden; otherwise the switch starts from the
        // receipt's flag. setChecked runs before the change listener is attached further down, so
        // it does not count as an edit.
        if (!this.receipt.getHeavyTrafficActive()) {
            var tvHeavyTrafficTitle = this.findViewCached(R.id.tvHeavyTrafficTitle);
            Intrinsics.checkNotNullExpressionValue(tvHeavyTrafficTitle, "tvHeavyTrafficTitle");
            UiUtils.gone(tvHeavyTrafficTitle);
            var scHeavyTraffic = this.findViewCached(R.id.scHeavyTraffic);
            Intrinsics.checkNotNullExpressionValue(scHeavyTraffic, "scHeavyTraffic");
            UiUtils.gone(scHeavyTraffic);
            var viewHeavyTraffic = this.findViewCached(R.id.viewHeavyTraffic);
            Intrinsics.checkNotNullExpressionValue(viewHeavyTraffic, "viewHeavyTraffic");
            UiUtils.gone(viewHeavyTraffic);
        } else {
            SwitchCompat scHeavyTraffic = (SwitchCompat) this.findViewCached(R.id.scHeavyTraffic);
            Intrinsics.checkNotNullExpressionValue(scHeavyTraffic, "scHeavyTraffic");
            scHeavyTraffic.setChecked(this.receipt.isHeavyTraffic());
        }

        BooksViewModel presenter = this.getPresenter();
        Intrinsics.checkNotNull(presenter);
        if (this.receipt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("receipt");
        }

        String receiptBookId = this.receipt.getBookId();
        Intrinsics.checkNotNull(receiptBookId);
        var book = presenter.getBook(receiptBookId);
        // A list confirmed earlier in the services dialog wins over the book's own list. With
        // neither list, the services row is hidden.
        var services = this.services;
        if (services == null) {
            if (book != null) {
                services = book.getServices();
            } else {
                services = null;
            }
        }

        // the services row stays only if at least one service is not compulsory
        var hideServices = 1;
        if (!(services == null || services.isEmpty())) {
            var it = services;
            var hasOptionalService = false;
            // The loop stops at the first service whose type is not "Compulsory", compared
            // ignoring case. Example: [Compulsory, compulsory] keeps hideServices at 1, while
            // [Compulsory, Optional] sets it to 0 and the row shows the receipt's service fee.
            if (!(it instanceof Collection && (((Collection) it).isEmpty()))) {
                Iterator iterator = it.iterator();

                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    } else {
                        if (StringsKt.equals("Compulsory", ((BookService) iterator.next()).getType(), true)) {
                            continue;
                        }

                        hasOptionalService = true;
                        break;
                    }
                }
            }

            if (hasOptionalService) {
                hideServices = 0;
            }
        }

        if (hideServices != 0) {
            var tvAddServicesTitle = this.findViewCached(R.id.tvAddServicesTitle);
            Intrinsics.checkNotNullExpressionValue(tvAddServicesTitle, "tvAddServicesTitle");
            UiUtils.gone(tvAddServicesTitle);
            var tvAddServices = this.findViewCached(R.id.tvAddServices);
            Intrinsics.checkNotNullExpressionValue(tvAddServices, "tvAddServices");
            UiUtils.gone(tvAddServices);
            var imgAddService = this.findViewCached(R.id.imgAddService);
            Intrinsics.checkNotNullExpressionValue(imgAddService, "imgAddService");
            UiUtils.gone(imgAddService);
            var viewAddService = this.findViewCached(R.id.viewAddService);
            Intrinsics.checkNotNullExpressionValue(viewAddService, "viewAddService");
            UiUtils.gone(viewAddService);
        } else {
            TextView tvAddServices = (TextView) this.findViewCached(R.id.tvAddServices);
            Intrinsics.checkNotNullExpressionValue(tvAddServices, "tvAddServices");
            tvAddServices.setText(CurrencyHelper.INSTANCE.formatCurrency(currency, this.receipt.getServiceFee()));
        }

        // The other-fee row needs both the active flag and the edit flag; otherwise its title, its
        // value and the detail field are hidden.
        var hideOtherFee = true;
        if (this.receipt.getOtherFeeActive()) {
            if (this.receipt.getEditOtherFees()) {
                hideOtherFee = false;
            }
        }

        if (hideOtherFee) {
            var tvOtherFeeTitle = this.findViewCached(R.id.tvOtherFeeTitle);
            Intrinsics.checkNotNullExpressionValue(tvOtherFeeTitle, "tvOtherFeeTitle");
            UiUtils.gone(tvOtherFeeTitle);
            var tvOtherFee = this.findViewCached(R.id.tvOtherFee);
            Intrinsics.checkNotNullExpressionValue(tvOtherFee, "tvOtherFee");
            UiUtils.gone(tvOtherFee);
            var edtOtherFee = this.findViewCached(R.id.edtOtherFee);
            Intrinsics.checkNotNullExpressionValue(edtOtherFee, "edtOtherFee");
            UiUtils.gone(edtOtherFee);
        } else {
            TextView tvOtherFee = (TextView) this.findViewCached(R.id.tvOtherFee);
            Intrinsics.checkNotNullExpressionValue(tvOtherFee, "tvOtherFee");
            tvOtherFee.setText(CurrencyHelper.INSTANCE.formatCurrency(currency, this.receipt.getOtherFees()));
        }

        // Decides the detail field's visibility on its own. With addNote set, the field is filled
        // from the receipt and shown even if the other-fee row was hidden above.
        if (this.receipt.getAddNote()) {
            EditText edtOtherFee = (EditText) this.findViewCached(R.id.edtOtherFee);
            edtOtherFee.setText(this.receipt.getOtherFeesDetails());
            var edtOtherFee2 = this.findViewCached(R.id.edtOtherFee);
            Intrinsics.checkNotNullExpressionValue(edtOtherFee2, "edtOtherFee");
            UiUtils.visible(edtOtherFee2);
        } else {
            var edtOtherFee = this.findViewCached(R.id.edtOtherFee);
            Intrinsics.checkNotNullExpressionValue(edtOtherFee, "edtOtherFee");
            UiUtils.gone(edtOtherFee);
        }

        var edtOtherFee3 = this.findViewCached(R.id.edtOtherFee);
        Intrinsics.checkNotNullExpressionValue(edtOtherFee3, "edtOtherFee");
        // Added after the field is filled, so the prefill cannot count as an edit. Each later
        // change enables Save and stores the text as the other-fee details.
        UiUtils.addTextChangeListener((android.widget.TextView) edtOtherFee3, new OtherFeeDetailChange());
        var tvOtherFee2 = this.findViewCached(R.id.tvOtherFee);
        Intrinsics.checkNotNullExpressionValue(tvOtherFee2, "tvOtherFee");
        // Disabled when other fees are not editable, matching the basic-fare value above.
        tvOtherFee2.setEnabled(this.receipt.getEditOtherFees());
        var tvBasicFee4 = this.findViewCached(R.id.tvBasicFee);
        Intrinsics.checkNotNullExpressionValue(tvBasicFee4, "tvBasicFee");
        UiUtils.addOnClick(tvBasicFee4, new BasicFeeClick());
        var tvOtherFee3 = this.findViewCached(R.id.tvOtherFee);
        Intrinsics.checkNotNullExpressionValue(tvOtherFee3, "tvOtherFee");
        UiUtils.addOnClick(tvOtherFee3, new OtherFeeClick());
        var imgAddService2 = this.findViewCached(R.id.imgAddService);
        Intrinsics.checkNotNullExpressionValue(imgAddService2, "imgAddService");
        UiUtils.addOnClick(imgAddService2, new AddServicesClick());
        SwitchCompat scHeavyTraffic2 = (SwitchCompat) this.findViewCached(R.id.scHeavyTraffic);
        // Each toggle writes the flag to the receipt, enables Save and recomputes the subtotal,
        // which adds or removes the heavy-traffic amount.
        scHeavyTraffic2.setOnCheckedChangeListener((button, isChecked) -> {
            this.getReceipt().setHeavyTraffic(isChecked);
            this.updateSaveButton();
            this.updateSubTotal();
        });
        // The subtotal row stays hidden, but updateSubTotal still computes and stores the subtotal
        // that saveChanges checks.
        var tvSubTotal = this.findViewCached(R.id.tvSubTotal);
        Intrinsics.checkNotNullExpressionValue(tvSubTotal, "tvSubTotal");
        UiUtils.gone(tvSubTotal);
        var tvSubTotalTitle = this.findViewCached(R.id.tvSubTotalTitle);
        Intrinsics.checkNotNullExpressionValue(tvSubTotalTitle, "tvSubTotalTitle");
        UiUtils.gone(tvSubTotalTitle);
        this.updateSubTotal();
    }

    /**
     * Sums fare, surcharge, other fees, the heavy-traffic amount and the service fee, rounds half
     * up to 2 decimals, then raises the result to the receipt minimum when it is at or below that
     * minimum.
     */
    public final void updateSubTotal() {
        double heavyTraffic;
        var currency = this.receipt.getCurrencyISO();
        var surchargeValue = this.receipt.getSurchargeValue();
        CompoundButton scHeavyTraffic = (SwitchCompat) this.findViewCached(R.id.scHeavyTraffic);
        Intrinsics.checkNotNullExpressionValue(scHeavyTraffic, "scHeavyTraffic");
        if (scHeavyTraffic.isChecked()) {
            // The amount comes from the receipt, but it is included only while the on-screen
            // switch is checked.
            heavyTraffic = this.receipt.getHeavyTraffic();
        } else {
            heavyTraffic = 0.0;
        }

        // Example: fare 10, surcharge 0, other fees 2.5, switch off and service fee 1.25 give
        // 13.75. With a minimum of 15 the stored subtotal becomes 15 and the minimum notice shows.
        var subTotal = CurrencyHelper.INSTANCE.roundHalfUp(this.receipt.getFare() + surchargeValue + this.receipt.getOtherFees() + heavyTraffic + this.receipt.getServiceFee(), 2);
        // The comparison is inclusive, so a total equal to the minimum also shows the minimum
        // notice.
        if (subTotal <= this.receipt.getMinimum()) {
            subTotal = this.receipt.getMinimum();
            this.receipt.setMinimum(1);
            var tvSubTotalMinimum = this.findViewCached(R.id.tvSubTotalMinimum);
            Intrinsics.checkNotNullExpressionValue(tvSubTotalMinimum, "tvSubTotalMinimum");
            UiUtils.visible(tvSubTotalMinimum);
        } else {
            this.receipt.setMinimum(0);
            var tvSubTotalMinimum2 = this.findViewCached(R.id.tvSubTotalMinimum);
            Intrinsics.checkNotNullExpressionValue(tvSubTotalMinimum2, "tvSubTotalMinimum");
            UiUtils.gone(tvSubTotalMinimum2);
        }

        TextView tvSurcharge = (TextView) this.findViewCached(R.id.tvSurcharge);
        Intrinsics.checkNotNullExpressionValue(tvSurcharge, "tvSurcharge");
        tvSurcharge.setText(CurrencyHelper.INSTANCE.formatCurrency(currency, surchargeValue));
        TextView tvSubTotal2 = (TextView) this.findViewCached(R.id.tvSubTotal);
        Intrinsics.checkNotNullExpressionValue(tvSubTotal2, "tvSubTotal");
        tvSubTotal2.setText(CurrencyHelper.INSTANCE.formatCurrency(currency, subTotal));
        // saveChanges reads this stored value, so the limit check always sees the subtotal from
        // the latest edit. The surcharge is also written as the rush-hour amount.
        this.receipt.setSubTotal(subTotal);
        this.receipt.setRushHour(surchargeValue);
    }

    public final void saveChanges() {
        // When the total fails the limit, nothing is sent and the screen stays open for more
        // editing.
        if (this.isWithinPaymentLimit(this.receipt.getSubTotal())) {
            ArrayList<BookService> services2 = this.services;
            // Services are sent only when the dialog has set a list; otherwise no services call is
            // made.
            if (services2 != null) {
                BooksViewModel presenter = this.getPresenter();
                Intrinsics.checkNotNull(presenter);
                presenter.setSelectedServices(this.receipt.getBookId(), services2);
            }

            BooksViewModel presenter2 = this.getPresenter();
            Intrinsics.checkNotNull(presenter2);
            // The edited receipt goes to the presenter as the last step.
            presenter2.markTicketReady(this.receipt);
        }

    }

    public final void setBookId(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "<set-?>");
        this.bookId = bookId;
    }

    /**
     * Also called by the services dialog's confirm handler with the full list, active and inactive
     * entries alike.
     */
    public final void setServices(ArrayList<BookService> originServices) {
        this.services = originServices;
    }

    @SuppressLint(value={"InflateParams"})
    public final void showServicesDialog() {
        ArrayList<BookService> serviceList;
        BooksViewModel presenter = this.getPresenter();
        Intrinsics.checkNotNull(presenter);
        if (this.receipt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("receipt");
        }

        String receiptBookId = this.receipt.getBookId();
        Intrinsics.checkNotNull(receiptBookId);
        var book = presenter.getBook(receiptBookId);
        // Nothing opens when the booking is unknown or its service list is null or empty.
        if (book != null) {
            var services = this.services;
            if (services == null) {
                serviceList = book.getServices();
            } else {
                serviceList = services;
            }

            if (serviceList != null && serviceList.isEmpty() == false) {
                var services2 = serviceList;
                var activity = this.getActivity();
                Intrinsics.checkNotNull(activity);
                Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
                var dialogBuilder = UiUtils.getBuilder(activity);
                var layoutInflater = this.getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.add_services_dialog, null, false);
                RecyclerView rvAddServices = view.findViewById(R.id.rvAddService);
                Button btnOk = view.findViewById(R.id.btnOk);
                Button btnCancel = view.findViewById(R.id.btnCancel);
                dialogBuilder.setView(view);
                if (rvAddServices != null) {
                    Context rvContext = rvAddServices.getContext();
                    rvAddServices.setLayoutManager(new LinearLayoutManager(rvContext));
                    var currency = this.receipt.getCurrencyISO();
                    // The adapter gets the same list instance that ServicesConfirmClick later
                    // reads. Any active flags changed on those entries are therefore what the
                    // confirm step totals.
                    rvAddServices.setAdapter(new ServiceAdapter(services2, currency, false));
                }

                // create is used rather than show, so both buttons are wired before the dialog
                // appears.
                AlertDialog dialog = dialogBuilder.create();
                Intrinsics.checkNotNullExpressionValue(dialog, "dialogBuilder.create()");
                Intrinsics.checkNotNullExpressionValue(btnOk, "btnOk");
                UiUtils.addOnClick(btnOk, new ServicesConfirmClick(services2, dialog));
                Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
                UiUtils.addOnClick(btnCancel, new CancelDialogClick(dialog));
                dialog.show();
            }
        }

    }

    @Inject
    public FeeAdjustFragment() {
        super();
    }

    /**
     * Applies the typed amount to the fare or the other fees, then refreshes the tapped value, the
     * Save state and the subtotal before closing the dialog.
     */
    private final class ConfirmFeeClick extends Lambda implements Function1 {
        public final EditText edtOtherFee;
        public final int type;
        public final TextView tvValue;
        public final AlertDialog dialog;

        @Override
        public Object invoke(Object p1) {
            this.invoke(((View) p1));
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            EditText edtOtherFee = this.edtOtherFee;
            Intrinsics.checkNotNullExpressionValue(edtOtherFee, "edtOtherFee");
            // Parses the raw text. The dialog's FeeInputWatcher enables this button only for text
            // that is non-empty and not a lone ".".
            double value = Double.parseDouble(edtOtherFee.getText().toString());
            // Any type other than 1 writes other fees, matching the dialog title.
            if (this.type != 1) {
                FeeAdjustFragment.this.getReceipt().setOtherFees(value);
            } else {
                FeeAdjustFragment.this.getReceipt().setFare(value);
            }

            this.tvValue.setText(CurrencyHelper.INSTANCE.formatCurrency(FeeAdjustFragment.this.getReceipt().getCurrencyISO(), value));
            // Save is enabled even when the amount equals the old value, because no comparison is
            // made.
            FeeAdjustFragment.this.updateSaveButton();
            FeeAdjustFragment.this.updateSubTotal();
            this.dialog.cancel();
        }

        ConfirmFeeClick(EditText edtOtherFee, int type, TextView tvValue, AlertDialog dialog) {
            super(1);
            this.edtOtherFee = edtOtherFee;
            this.type = type;
            this.tvValue = tvValue;
            this.dialog = dialog;
        }
    }

    /**
     * Closes the fee dialog without touching the receipt and hides any loading indicator.
     */
    private final class CancelFeeClick extends Lambda implements Function1 {
        public final AlertDialog dialog;

        @Override
        public Object invoke(Object p1) {
            this.invoke(((View) p1));
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            this.dialog.cancel();
            FeeAdjustFragment.this.hideLoading();
        }

        CancelFeeClick(AlertDialog dialog) {
            super(1);
            this.dialog = dialog;
        }
    }

    /**
     * Routes the Save tap into saveChanges.
     */
    private final class SaveClick extends Lambda implements Function1 {
        @Override
        public Object invoke(Object p1) {
            this.invoke(((View) p1));
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            FeeAdjustFragment.this.saveChanges();
        }

        SaveClick() {
            super(1);
        }
    }

    /**
     * Receives the detail field's text on every change.
     */
    private final class OtherFeeDetailChange extends Lambda implements Function1 {
        @Override
        public Object invoke(Object p1) {
            this.invoke(((String) p1));
            return Unit.INSTANCE;
        }

        public final void invoke(String it) {
            Intrinsics.checkNotNullParameter(it, "it");
            FeeAdjustFragment.this.updateSaveButton();
            // Stored on every change, so saveChanges sends whatever the field holds when Save is
            // tapped.
            FeeAdjustFragment.this.getReceipt().setOtherFeesDetails(it);
        }

        OtherFeeDetailChange() {
            super(1);
        }
    }

    /**
     * Opens the edit dialog with type 1 and the basic-fee view, which ConfirmFeeClick updates
     * after a confirm.
     */
    private final class BasicFeeClick extends Lambda implements Function1 {
        @Override
        public Object invoke(Object p1) {
            this.invoke(((View) p1));
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            double fare = FeeAdjustFragment.this.getReceipt().getFare();
            TextView tvBasicFee = (TextView) FeeAdjustFragment.this.findViewCached(R.id.tvBasicFee);
            Intrinsics.checkNotNullExpressionValue(tvBasicFee, "tvBasicFee");
            FeeAdjustFragment.this.showEditDialog(fare, 1, tvBasicFee);
        }

        BasicFeeClick() {
            super(1);
        }
    }

    /**
     * Type 2 selects the other-fees path in both showEditDialog and ConfirmFeeClick.
     */
    private final class OtherFeeClick extends Lambda implements Function1 {
        @Override
        public Object invoke(Object p1) {
            this.invoke(((View) p1));
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            double otherFees = FeeAdjustFragment.this.getReceipt().getOtherFees();
            TextView tvOtherFee = (TextView) FeeAdjustFragment.this.findViewCached(R.id.tvOtherFee);
            Intrinsics.checkNotNullExpressionValue(tvOtherFee, "tvOtherFee");
            FeeAdjustFragment.this.showEditDialog(otherFees, 2, tvOtherFee);
        }

        OtherFeeClick() {
            super(1);
        }
    }

    private final class AddServicesClick extends Lambda implements Function1 {
        @Override
        public Object invoke(Object p1) {
            this.invoke(((View) p1));
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            FeeAdjustFragment.this.showServicesDialog();
        }

        AddServicesClick() {
            super(1);
        }
    }

    /**
     * Totals the fees of the services marked active, stores the full list and that total, then
     * refreshes the services value, the Save state and the subtotal.
     */
    private final class ServicesConfirmClick extends Lambda implements Function1 {
        public final ArrayList<BookService> services;
        public final AlertDialog alterDialog;

        @Override
        public Object invoke(Object p1) {
            this.invoke(((View) p1));
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            ArrayList<BookService> activeServices = new ArrayList<>();
            for (BookService service : this.services) {
                if (service.getActive()) {
                    activeServices.add(service);
                }
            }

            // Example: fees of 5 (active), 3 (inactive) and 2 (active) give a service fee of 7.
            Iterator<BookService> iterator = activeServices.iterator();
            double totalFee = 0.0;
            while (iterator.hasNext()) {
                totalFee += iterator.next().getFee();
            }

            // The whole list is kept, inactive entries included, so the next dialog and
            // saveChanges see every choice.
            FeeAdjustFragment.this.setServices(this.services);
            FeeAdjustFragment.this.getReceipt().setServiceFee(totalFee);
            TextView tvAddServices = (TextView) FeeAdjustFragment.this.findViewCached(R.id.tvAddServices);
            Intrinsics.checkNotNullExpressionValue(tvAddServices, "tvAddServices");
            tvAddServices.setText(CurrencyHelper.INSTANCE.formatCurrency(FeeAdjustFragment.this.getReceipt().getCurrencyISO(), FeeAdjustFragment.this.getReceipt().getServiceFee()));
            FeeAdjustFragment.this.updateSaveButton();
            FeeAdjustFragment.this.updateSubTotal();
            this.alterDialog.cancel();
        }

        ServicesConfirmClick(ArrayList<BookService> services, AlertDialog alterDialog) {
            super(1);
            this.services = services;
            this.alterDialog = alterDialog;
        }
    }
}
