/*
 * Shows the driver's credit wallet balance and wires up its buttons. bindWallet fills in the
 * balance, sets up top-up, customer top-up and history, and then opens whichever screen the
 * launching intent's "subAction" extra names. The balance comes either from the injected model or
 * from the view model's getWalletBalance request, whose response is observed in onViewCreated and
 * rebinds the fragment through applyResponse. bindWallet sets currencyIso, and getCreditBalance
 * and getReservedAmount use it to pick wallets of the same currency, so they need bindWallet to
 * have run first. onTopUpEvent reacts to bus events by showing a notice, reopening the wallet
 * screen or refreshing the balance.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralvalix.driver.ui.topup.TopupActivity;
import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity;
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity;
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity;
import com.mivitra.applecabs.driver.R;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import javax.inject.Inject;
import kotlin.Unit;
import androidx.lifecycle.LifecycleOwner;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

public final class CreditWalletFragment extends AppFragment<CreditWalletViewModel> {

   /**
    * Maps view IDs to views found under the fragment's root; getCachedView fills it lazily and
    * onDestroyView empties it.
    */
   public HashMap viewCache;

   @Inject
   @Nullable
   public CreditWalletBalance model;
   /**
    * Currency of the wallet last bound; it stays null until bindWallet sees a credit wallet.
    */
   public String currencyIso;

   public final void bindWallet(CreditWalletBalance balance) {
      CreditWallet wallet = balance.getCreditWallet();
      // With no credit wallet nothing is bound, no listeners are set and the intent's subAction is
      // ignored.
      if (wallet != null) {
         double value = wallet.getValue();
         this.currencyIso = wallet.getCurrencyISO();
         TextView view = (TextView) this.getCachedView(R.id.tvBalanceAmount);
         double zero = 0;
         // The balance text uses one colour for zero or above and another for negative values.
         view.setTextColor(Color.parseColor(value >= zero ? "#59A902" : "#F9645B"));
         view = (TextView) this.getCachedView(R.id.tvBalanceAmount);
         view.setText(CurrencyHelper.INSTANCE.formatCurrency(wallet.getCurrencyISO(), wallet.getValue()));
         AppViewModel presenter = this.getPresenter();
         if (((CreditWalletViewModel) presenter).hasActiveWallet()) {
            view = (TextView) this.getCachedView(R.id.tvTopUp);
            UiUtils.setOnClick(view, it -> {
               Fragment fragment = CreditWalletFragment.this;
               TopupActivity.Companion companion = TopupActivity.Companion;
               FragmentActivity activity = fragment.getActivity();
               // Passes the whole balance to the top-up screen and launches it for a result with
               // request code 102.
               fragment.startActivityForResult(companion.createIntent(activity, balance), 102);
               return Unit.INSTANCE;
            });
         } else {
            view = (TextView) this.getCachedView(R.id.tvTopUp);
            UiUtils.gone(view);
         }

         presenter = this.getPresenter();
         // Customer top-up is offered only when the view model reports isAdded; otherwise its
         // button is hidden.
         if (((CreditWalletViewModel) presenter).isAdded()) {
            this.bindCustomerTopUp(balance);
         } else {
            view = (TextView) this.getCachedView(R.id.tvTopUpCustomer);
            UiUtils.gone(view);
         }

         view = (TextView) this.getCachedView(R.id.tvTransactionHistory);
         UiUtils.setOnClick(view, it -> {
            Activity activity = CreditWalletFragment.this.getActivity();
            if (activity != null) {
               activity.startActivity(new Intent(
                            CreditWalletFragment.this.getContext(), TransactionHistoryActivity.class));
            }
            return Unit.INSTANCE;
         });

         // Open the screen requested by the launching intent
         Activity host = this.getActivity();
         String action = null;
         Intent intent;
         if (host != null) {
            intent = host.getIntent();
         } else {
            intent = null;
         }

         if (intent != null) {
            action = intent.getStringExtra("subAction");
         }

         // This dispatch runs on every bindWallet call, including each balance response delivered
         // by the observer, not only the first.
         if (action != null) {
            // Each case re-checks the exact string with equals, so only "topup",
            // "topupForCustomer" and "history" open a screen, and any other value does nothing.
            switch(action.hashCode()) {
            case 110546608:
               if (action.equals("topup")) {
                  TopupActivity.Companion companion = TopupActivity.Companion;
                  FragmentActivity activity = this.getActivity();
                  this.startActivityForResult(companion.createIntent(activity, balance), 102);
               }
               break;
            case 766796535:
               if (action.equals("topupForCustomer")) {
                  presenter = this.getPresenter();
                  if (((CreditWalletViewModel) presenter).isAdded()) {
                     CreditWallet current = balance.getCreditWallet();
                     // Computes the same top-up limit as bindCustomerTopUp; see the worked example
                     // there.
                     double available = current != null ? current.getValue() : 0.0D;
                     double maxTopUp = this.getCreditBalance();
                     double remain = available - this.getReservedAmount();
                     if (!(remain > maxTopUp)) {
                        if (remain == maxTopUp) {
                           maxTopUp -= 0.1D;
                        } else {
                           maxTopUp = remain - 0.1D;
                        }
                     }
                     // Unlike the button handler, this path checks the limit at once and shows the
                     // insufficient-funds message instead of opening the screen.
                     if (maxTopUp <= zero) {
                        FragmentActivity activity = this.getActivity();
                        UiUtils.showMessageRes(activity, R.string.error_insufficient_funds);
                     } else {
                        TopupCustomerActivity.Companion companion = TopupCustomerActivity.Companion;
                        FragmentActivity activity = this.getActivity();
                        this.startActivityForResult(companion.createIntent(activity, balance), 103);
                     }
                  }
               }
               break;
            case 926934164:
               if (action.equals("history")) {
                  Activity activity = this.getActivity();
                  if (activity != null) {
                     activity.startActivity(new Intent(this.getContext(), TransactionHistoryActivity.class));
                  }
               }
            }
         }
      }

   }

   /**
    * Static entry point the balance observer uses to rebind the fragment with a fresh balance.
    */
   public static final void applyResponse(CreditWalletFragment fragment, CreditWalletBalance balance) {
      fragment.bindWallet(balance);
   }

   public final void bindCustomerTopUp(CreditWalletBalance balance) {
      CreditWallet wallet = balance.getCreditWallet();
      // A missing credit wallet counts as a zero balance.
      double available = wallet != null ? wallet.getValue() : 0.0D;
      double limit = this.getCreditBalance();
      double reserved = this.getReservedAmount();
      double remain = available - reserved;
      // Keep the top-up limit below the balance left after the reserved amount
      if (!(remain > limit)) {
         // Example: available 50 and reserved 10 give remain 40; a limit of 30 stays 30, and a
         // limit of 40 or of 60 becomes 39.9. Available 5 gives remain -5 and a limit of -5.1.
         if (remain == limit) {
            limit -= 0.1D;
         } else {
            limit = remain - 0.1D;
         }
      }

      // Captured as final so the click lambda uses the limit from bind time; a later balance
      // change needs another bindCustomerTopUp call to update it.
      final double maxTopUp = limit;
      TextView view = (TextView) this.getCachedView(R.id.tvTopUpCustomer);
      UiUtils.makeVisible(view);
      view = (TextView) this.getCachedView(R.id.tvTopUpCustomer);
      UiUtils.setOnClick(view, it -> {
         // A limit of zero or below only shows the insufficient-funds message, as when remain is
         // -5 in the example above.
         if (maxTopUp <= 0.0D) {
            FragmentActivity activity = CreditWalletFragment.this.getActivity();
            UiUtils.showMessageRes(activity, R.string.error_insufficient_funds);
         } else {
            Fragment fragment = CreditWalletFragment.this;
            TopupCustomerActivity.Companion companion = TopupCustomerActivity.Companion;
            FragmentActivity activity = fragment.getActivity();
            fragment.startActivityForResult(companion.createIntent(activity, balance), 103);
         }
         return Unit.INSTANCE;
      });
   }

   /**
    * Returns the value of the first wallet in getWalletList whose currency equals currencyIso, or
    * 0 when the list is null or no wallet matches.
    */
   public final double getCreditBalance() {
      AppViewModel presenter = this.getPresenter();
      Iterable items = ((CreditWalletViewModel) presenter).getWalletList();
      if (items != null) {
         Iterator iterator = items.iterator();

         CreditWallet item;
         // The loop stops either on a match or, once the iterator runs out, with item set to null
         // so the method falls back to 0.
         do {
            if (!iterator.hasNext()) {
               item = null;
               break;
            }

            item = (CreditWallet) iterator.next();
         } while (!Objects.equals(item.getCurrencyISO(), this.currencyIso));

         if (item != null) {
            return item.getValue();
         }
      }

      return 0.0D;
   }

   /**
    * Same lookup as getCreditBalance but over getCreditWalletList; the top-up limit subtracts its
    * result from the available balance.
    */
   public final double getReservedAmount() {
      AppViewModel presenter = this.getPresenter();
      Iterable items = ((CreditWalletViewModel) presenter).getCreditWalletList();
      if (items != null) {
         Iterator iterator = items.iterator();

         CreditWallet it;
         do {
            if (!iterator.hasNext()) {
               it = null;
               break;
            }

            it = (CreditWallet) iterator.next();
         } while (!Objects.equals(it.getCurrencyISO(), this.currencyIso));

         if (it != null) {
            return it.getValue();
         }
      }

      return 0.0D;
   }

   @Subscribe
   public final void onTopUpEvent(BalanceUpdateEvent event) {
      // The labelled block lets the "notify" and "topup" cases skip the processing notice while
      // still reaching the isUpdate check below.
      showNotice: {
         String from = event.getFrom();
         if (from != null) {
            switch(from.hashCode()) {
            case -1039689911: {
               if (from.equals("notify")) {
                  // Opens the wallet screen with a new, empty balance and then finishes the
                  // current activity.
                  CreditWalletBalance balance = new CreditWalletBalance();
                  CreditWalletActivity.Companion companion = CreditWalletActivity.Companion;
                  FragmentActivity activity = this.getActivity();
                  this.startActivity(companion.createIntent(activity, balance));
                  Activity current = this.getActivity();
                  if (current != null) {
                     current.finish();
                  }
                  break showNotice;
               }
               break;
            }
            case 110546608: {
               if (from.equals("topup")) {
                  FragmentActivity activity = this.getActivity();
                  UiUtils.showPinnedToastRes(activity, R.string.top_up_ok, false);
                  break showNotice;
               }
            }
            }
         }

         // A null source, an unknown source, or a hash match that fails equals all reach the
         // processing notice; the source appears in the text only when the event carries a
         // transaction ID.
         if (event.getHasTransactionId()) {
            FragmentActivity activity = this.getActivity();
            String message = this.getString(R.string.topup_processing, event.getFrom());
            UiUtils.showPinnedToastText(activity, message, false);
         } else {
            FragmentActivity activity = this.getActivity();
            String message = this.getString(R.string.topup_processing_noid);
            UiUtils.showPinnedToastText(activity, message, false);
         }
      }

      // Only update events trigger a new balance request; its response arrives through the
      // observer set up in onViewCreated.
      if (!event.isUpdate()) {
         return;
      }

      AppViewModel presenter = this.getPresenter();
      ((CreditWalletViewModel) presenter).getWalletBalance();
   }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds directly from the injected model when one is present; otherwise it requests the
        // balance and waits for the observer.
        if (this.model != null && (this.model == null || this.model.hashCode() != 0)) {
            CreditWalletBalance current = this.model;
            this.bindWallet(current);
        } else {
            AppViewModel presenter = this.getPresenter();
            ((CreditWalletViewModel) presenter).getWalletBalance();
        }

        AppViewModel presenter = this.getPresenter();
        SingleLiveEvent<PayoutInfoResponse> balanceEvent = ((CreditWalletViewModel) presenter).getWalletBalanceResponse();
        LifecycleOwner owner = this.getViewLifecycleOwner();
        // Observing with the view lifecycle owner stops delivery once the view is destroyed, in
        // step with the view cache being cleared in onDestroyView.
        balanceEvent.observe(owner, new Observer<PayoutInfoResponse>() {
           @Override
           public final void onChanged(PayoutInfoResponse payout) {
              // A null payout is ignored; the balance is rebound only for a non-null response.
              if (payout != null) {
                 PayoutInfoResponse.PaymentMethods response = payout.getResponse();
                 CreditWalletBalance creditWallet = response.getCreditWallet();
                 CreditWalletFragment.applyResponse(CreditWalletFragment.this, creditWallet);
              }
           }
        });
    }

   @Override
   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public int getLayoutResId() {
      return R.layout.more_wallet_frag;
   }

   /**
    * Returns the cached view for the ID and looks it up under getView on a miss. Before the view
    * exists it returns null without caching, and a failed findViewById stores null, so the next
    * call looks again.
    */
   public View getCachedView(int i) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View cached = (View) this.viewCache.get(i);
      if (cached == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         cached = root.findViewById(i);
         this.viewCache.put(i, cached);
      }

      return cached;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing the cache after the view is destroyed keeps later calls from returning views from
      // the old hierarchy.
      this.clearViewCache();
   }

   @Inject
   public CreditWalletFragment() {
   }
}
