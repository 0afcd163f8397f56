/*
 * Shows the cash wallet's available and pending balance and opens the withdraw or transaction
 * history screens from it. onViewCreated reads the transfer settings from the presenter and
 * returns at once if there are none. Otherwise it shows the transfer view only when cash-to-credit
 * or cash-to-bank is enabled, wires both click listeners, then renders the injected wallet data or
 * asks the presenter to load it, and observes the presenter's LiveData for later results. Each
 * render goes through showWalletBalance, whose first call with non-null balances also acts on a
 * "subAction" extra in the host activity's intent. An event bus handler shows a success toast
 * after a transfer and reloads the wallet, and views are looked up through a per-fragment cache
 * that onDestroyView empties.
 */
package unnamed;

import com.mivitra.applecabs.driver.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity;
import com.ralvalix.driver.ui.withdraw.WithDrawActivity;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CashWalletFragment extends AppFragment<CashWalletPresenter> {
    /**
     * Maps view ids to views found under getView(). findCachedView creates it lazily and
     * clearViewCache empties it; a stored null counts as a miss, so a missing id is searched again
     * on each call.
     */
    public HashMap viewCache49;
    /**
     * Cleared by the first showWalletBalance call that gets non-null balances, so the intent's
     * subAction runs at most once per fragment instance.
     */
    public boolean subActionPending = true;

    /**
     * May be null. Observer updates replace it, and the transfer paths pass whatever it holds at
     * that moment to WithDrawActivity.
     */
    @Inject
    @Nullable
    public PayoutInfoResponse cashWalletData;

    /**
     * Set in onViewCreated from the presenter; the "transfer" sub action requires it and both of
     * its nested settings to be non-null.
     */
    public CashWalletSetting transferSettings;

    @Inject
    public CashWalletFragment() {
    }

    /**
     * Static entry point that only forwards to showWalletBalance.
     */
    public static final void updateWalletBalance(CashWalletFragment cashWalletFragment, WithdrawalSettings.CashWalletBalances cashWalletBalances) {

        cashWalletFragment.showWalletBalance(cashWalletBalances);
    }

    public final void showWalletBalance(WithdrawalSettings.CashWalletBalances cashWalletBalances) {
        // Null balances leave every view unchanged and keep subActionPending true, so a later
        // non-null update can still run the sub action.
        if (cashWalletBalances == null) {
            return;
        }
        TextView textView = (TextView) findCachedView(R.id.tvBalanceAmount);
        Intrinsics.checkNotNullExpressionValue(textView, "tvBalanceAmount");
        CurrencyHelper instance = CurrencyHelper.INSTANCE;
        String currencyISO = cashWalletBalances.getCurrencyISO();
        Double availableBalance = cashWalletBalances.getAvailableBalance();
        // The available balance must be non-null, otherwise the Kotlin null check throws.
        Intrinsics.checkNotNull(availableBalance);
        textView.setText(instance.formatCurrency(currencyISO, availableBalance.doubleValue()));
        // The pending row shows only for a strictly positive amount: 12.5 makes both pending views
        // visible with the amount formatted by currency ISO, while null or 0.0 hides both.
        if (cashWalletBalances.getPendingBalance() != null && cashWalletBalances.getPendingBalance() > 0) {
            UiUtils.makeVisible(findCachedView(R.id.tvBalancePending));
            UiUtils.makeVisible(findCachedView(R.id.tvTextBalancePending));
            TextView textView2 = (TextView) findCachedView(R.id.tvBalancePending);
            Intrinsics.checkNotNullExpressionValue(textView2, "tvBalancePending");
            CurrencyHelper instance2 = CurrencyHelper.INSTANCE;
            String currencyISO2 = cashWalletBalances.getCurrencyISO();
            Double pendingBalance2 = cashWalletBalances.getPendingBalance();
            Intrinsics.checkNotNull(pendingBalance2);
            textView2.setText(instance2.formatCurrency(currencyISO2, pendingBalance2.doubleValue()));
        } else {
            UiUtils.gone(findCachedView(R.id.tvBalancePending));
            UiUtils.gone(findCachedView(R.id.tvTextBalancePending));
        }
        // The sub action from the launching intent is handled only once
        if (subActionPending) {
            subActionPending = false;
            Activity activity = getActivity();
            // A detached fragment, a missing intent or an absent extra all skip the sub action.
            Intent intent = (activity != null ? activity.getIntent() : null);
            String stringExtra = intent != null ? intent.getStringExtra("subAction") : null;
            if (stringExtra != null) {
                // The hash comparison only narrows the choice and the equals call decides, so only
                // the exact strings "transfer" and "history" do anything; any other value is
                // ignored.
                int hashCode = stringExtra.hashCode();
                if (hashCode != 926934164) {
                    if (hashCode == 1280882667 && stringExtra.equals("transfer")) {
                        // "transfer" opens WithDrawActivity if cash-to-credit is enabled, else if
                        // cash-to-bank is enabled; with both disabled nothing opens. The settings
                        // objects and flags must all be non-null.
                        CashWalletSetting cashWalletSetting = transferSettings;
                        Intrinsics.checkNotNull(cashWalletSetting);
                        CashWalletSetting.CashToCreditSettings cashToCredit = cashWalletSetting.getCashToCredit();
                        Intrinsics.checkNotNull(cashToCredit);
                        Boolean enable = cashToCredit.getEnable();
                        Intrinsics.checkNotNull(enable);
                        if (enable.booleanValue()) {
                            Context context = getContext();
                            Intrinsics.checkNotNull(context);
                            Intrinsics.checkNotNullExpressionValue(context, "context!!");
                            startActivity(WithDrawActivity.Companion.createIntent(context, cashWalletData));
                            return;
                        }
                        // Reached only when cash-to-credit is off; it starts the same intent as
                        // the branch above.
                        CashWalletSetting cashWalletSetting2 = transferSettings;
                        Intrinsics.checkNotNull(cashWalletSetting2);
                        CashWalletSetting.CashToBankSettings cashToBank = cashWalletSetting2.getCashToBank();
                        Intrinsics.checkNotNull(cashToBank);
                        Boolean enable2 = cashToBank.getEnable();
                        Intrinsics.checkNotNull(enable2);
                        if (enable2.booleanValue()) {
                            Context context = getContext();
                            Intrinsics.checkNotNull(context);
                            Intrinsics.checkNotNullExpressionValue(context, "context!!");
                            startActivity(WithDrawActivity.Companion.createIntent(context, cashWalletData));
                            return;
                        }

                    }
                } else if (stringExtra.equals("history")) {
                    // "history" opens the history screen whatever the transfer settings say.
                    startActivity(new Intent(getContext(), CashWalletHistoryActivity.class));
                }

            }
        }
    }

    @Subscribe
    public final void onTransferFinished(BalanceUpdateEvent balanceUpdateEvent) {
        Intrinsics.checkNotNullParameter(balanceUpdateEvent, "event");
        if (balanceUpdateEvent.isUpdate()) {
            String from = balanceUpdateEvent.getFrom();
            if (from != null) {
                // As in showWalletBalance, the hash only picks which equals check to run.
                int hashCode = from.hashCode();
                if (hashCode != -1058206638) {
                    if (hashCode == -856563631 && from.equals("bankAccount")) {
                        FragmentActivity activity = getActivity();
                        // The activity must be attached when the event arrives, or the null check
                        // throws.
                        Intrinsics.checkNotNull(activity);
                        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
                        UiUtils.showPinnedToastRes(activity, com.mivitra.applecabs.driver.R.string.transfer_to_bank_success, false);
                    }
                } else if (from.equals("creditWallet")) {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
                    UiUtils.showPinnedToastRes(activity, com.mivitra.applecabs.driver.R.string.transfer_to_credit_success, false);
                }
            }
            CashWalletPresenter presenter = getPresenter();
            Intrinsics.checkNotNull(presenter);
            presenter.loadCashWallet();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        setHasOptionsMenu(true);
        String string = getString(com.mivitra.applecabs.driver.R.string.cash_wallet);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.cash_wallet)");
        setActivityTitle(string);
        CashWalletPresenter presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        // Without settings the method stops here: no click listeners, no load and no observer, and
        // the transfer view keeps its layout visibility.
        this.transferSettings = presenter.getCashWalletSetting();
        if (this.transferSettings == null) {
            return;
        }
        CashWalletSetting cashWalletSetting = this.transferSettings;
        Intrinsics.checkNotNull(cashWalletSetting);
        CashWalletSetting.CashToCreditSettings cashToCredit = cashWalletSetting.getCashToCredit();
        Intrinsics.checkNotNull(cashToCredit);
        Boolean enable = cashToCredit.getEnable();
        Intrinsics.checkNotNull(enable);
        if (!enable.booleanValue()) {
            CashWalletSetting cashWalletSetting2 = this.transferSettings;
            Intrinsics.checkNotNull(cashWalletSetting2);
            CashWalletSetting.CashToBankSettings cashToBank = cashWalletSetting2.getCashToBank();
            Intrinsics.checkNotNull(cashToBank);
            Boolean enable2 = cashToBank.getEnable();
            Intrinsics.checkNotNull(enable2);
            // Both transfer kinds are disabled, so the transfer view is hidden. Apart from that,
            // this branch does the same work as the enabled path below.
            if (!enable2.booleanValue()) {
                UiUtils.gone(findCachedView(R.id.tvTransferToAccount));
                UiUtils.addOnClick(findCachedView(R.id.tvTransferToAccount), new TransferClickListener());
                UiUtils.addOnClick(findCachedView(R.id.tvTransactionHistory), new HistoryClickListener());
                // Injected data is rendered at once; only when there is none is the presenter
                // asked to load it.
                if (cashWalletData != null) {
                    PayoutInfoResponse payoutInfoResponse = cashWalletData;
                    Intrinsics.checkNotNull(payoutInfoResponse);
                    PayoutInfoResponse.PaymentMethods response = payoutInfoResponse.getResponse();
                    Intrinsics.checkNotNull(response);
                    WithdrawalSettings cashWallet = response.getCashWallet();
                    showWalletBalance(cashWallet != null ? cashWallet.getCashWallet() : null);
                } else {
                    CashWalletPresenter presenter2 = getPresenter();
                    Intrinsics.checkNotNull(presenter2);
                    presenter2.loadCashWallet();
                }
                CashWalletPresenter presenter3 = getPresenter();
                Intrinsics.checkNotNull(presenter3);
                // Bound to this fragment's view lifecycle. Null updates are ignored. A non-null update
                // replaces cashWalletData, so a later transfer tap passes the latest data.
                presenter3.getCashWalletData().observe(getViewLifecycleOwner(), new Observer<PayoutInfoResponse>() {
                    @Override
                    public final void onChanged(PayoutInfoResponse walletBalance) {
                        if (walletBalance != null) {
                            cashWalletData = walletBalance;
                            PayoutInfoResponse.PaymentMethods response = walletBalance.getResponse();
                            Intrinsics.checkNotNull(response);
                            WithdrawalSettings cashWallet = response.getCashWallet();
                            showWalletBalance(cashWallet != null ? cashWallet.getCashWallet() : null);
                        }
                    }
                });
                return;
            }
        }
        // Reached when at least one of cash-to-credit or cash-to-bank is enabled.
        UiUtils.makeVisible(findCachedView(R.id.tvTransferToAccount));
        UiUtils.addOnClick(findCachedView(R.id.tvTransferToAccount), new TransferClickListener());
        UiUtils.addOnClick(findCachedView(R.id.tvTransactionHistory), new HistoryClickListener());
        if (cashWalletData != null) {
            PayoutInfoResponse payoutInfoResponse = cashWalletData;
            Intrinsics.checkNotNull(payoutInfoResponse);
            PayoutInfoResponse.PaymentMethods response = payoutInfoResponse.getResponse();
            Intrinsics.checkNotNull(response);
            WithdrawalSettings cashWallet = response.getCashWallet();
            showWalletBalance(cashWallet != null ? cashWallet.getCashWallet() : null);
        } else {
            CashWalletPresenter presenter2 = getPresenter();
            Intrinsics.checkNotNull(presenter2);
            presenter2.loadCashWallet();
        }
        CashWalletPresenter presenter3 = getPresenter();
        Intrinsics.checkNotNull(presenter3);
        // Same observer as in the disabled branch: non-null updates replace cashWalletData and
        // re-render.
        presenter3.getCashWalletData().observe(getViewLifecycleOwner(), new Observer<PayoutInfoResponse>() {
            @Override
            public final void onChanged(PayoutInfoResponse walletBalance) {
                if (walletBalance != null) {
                    cashWalletData = walletBalance;
                    PayoutInfoResponse.PaymentMethods response = walletBalance.getResponse();
                    Intrinsics.checkNotNull(response);
                    WithdrawalSettings cashWallet = response.getCashWallet();
                    showWalletBalance(cashWallet != null ? cashWallet.getCashWallet() : null);
                }
            }
        });
    }

    @Override
    public void clearViewCache() {
        // Empties the map but keeps it, so views from a destroyed hierarchy are not reused after
        // the view is created again.
        HashMap hashMap = this.viewCache49;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public int getLayoutResId() {
        return com.mivitra.applecabs.driver.R.layout.cash_wallet_frag;
    }

    public View findCachedView(int i) {
        // Before the view exists, or after it is gone, getView() is null and null is returned
        // without caching. Otherwise the first lookup of an id searches the hierarchy and later
        // calls hit the map until clearViewCache runs.
        if (this.viewCache49 == null) {
            this.viewCache49 = new HashMap();
        }
        View view = (View) this.viewCache49.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache49.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the base class tears the view down.
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Function object passed to UiUtils.addOnClick. It reads cashWalletData at click time, so it
     * forwards the latest observed data, which may still be null, and it needs an attached
     * context.
     */
    public final class TransferClickListener extends Lambda implements Function1 {
        public TransferClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            Context context = CashWalletFragment.this.getContext();
            Intrinsics.checkNotNull(context);
            Intrinsics.checkNotNullExpressionValue(context, "context!!");
            CashWalletFragment.this.startActivity(WithDrawActivity.Companion.createIntent(context, CashWalletFragment.this.cashWalletData));
        }
    }

    /**
     * Opens the history screen on click; unlike the transfer listener it does not null-check the
     * context.
     */
    public final class HistoryClickListener extends Lambda implements Function1 {
        public HistoryClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            CashWalletFragment.this.startActivity(new Intent(CashWalletFragment.this.getContext(), CashWalletHistoryActivity.class));
        }
    }
}
