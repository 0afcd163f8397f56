/*
 * Shows an earnings report: when its view is created it reads a currency ISO code and a title from
 * the injected Bundle, sets the activity title, then fills text views from the injected
 * EarningsResponse. Each amount arrives as a string, is parsed to a double and is formatted with
 * the ISO code. Rows for cash, transaction fee, deductions and referral earnings are hidden when
 * the presenter reports that feature off, or when the commission summary is absent or inactive.
 * The info menu action opens a dialog explaining net, gross and, when referrals are active,
 * referral earnings; any other menu item finishes the activity. Views are looked up through an id
 * cache that is emptied when the view is destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivitra.applecabs.driver.R;

import java.util.Arrays;
import java.util.HashMap;

import javax.inject.Inject;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;
import androidx.appcompat.app.AlertDialog;

public final class EarningsInfoFragment extends AppFragment<EarningsPresenter> {
   /**
    * Maps view ids to views found under the fragment's root view. getCachedView creates it lazily,
    * and onDestroyView empties it so that views from an old hierarchy are not reused.
    */
   public HashMap viewCache53;
   /**
    * Currency ISO code passed to every formatCurrency call. It starts empty and is replaced by the
    * bundle's "iso" entry, or stays empty when that entry is missing.
    */
   public String isoCode;
   @Inject
   public EarningsResponse reportResponse;
   @Inject
   public Bundle bundle;

   @Inject
   public EarningsInfoFragment() {
      this.isoCode = "";
   }

   /**
    * Builds and shows an explanatory dialog. The fragment must be attached, because a null
    * activity fails checkNotNull, and the presenter must be set.
    */
   @SuppressLint("InflateParams")
   public final void showEarningsDescriptionDialog() {
      View view = this.getLayoutInflater().inflate(R.layout.dialog_earning_description, null);
      FragmentActivity activity = this.getActivity();
      Intrinsics.checkNotNull(activity);
      AlertDialog.Builder dialogBuilder = UiUtils.getBuilder(activity);
      dialogBuilder.setView(view);
      AlertDialog dialog = dialogBuilder.create();
      Button btnCancel = (Button)view.findViewById(R.id.btnClose);
      TextView tvReferral = (TextView)view.findViewById(R.id.tvTitleDescriptionReferral);
      TextView tvNet = (TextView)view.findViewById(R.id.tvTitleDescriptionNet);
      TextView tvGross = (TextView)view.findViewById(R.id.tvTitleDescriptionGross);
      // Closing cancels the dialog. The lambda returns Unit.INSTANCE as its result for addOnClick.
      UiUtils.addOnClick(btnCancel, it -> {
         dialog.cancel();
         return Unit.INSTANCE;
      });
      AppViewModel presenter = this.getPresenter();
      Intrinsics.checkNotNull(presenter);
      CommissionSummary summary = ((EarningsPresenter)presenter).getCommissionSummary();
      // isActive() is compared with true through areEqual, so a null flag counts as inactive and
      // the referral text is left untouched.
      if (summary != null && Intrinsics.areEqual(summary.isActive(), true)) {
         UiUtils.makeVisible(tvReferral);
         String referralTitle = String.format("%s:", Arrays.copyOf(new Object[]{this.getString(R.string.referral_earnings)}, 1));
         String referralDescription = this.getString(R.string.referral_earnings_description);
         tvReferral.setText(HtmlCompat.fromHtml(this.getString(R.string.format_description_money, new Object[]{referralTitle, referralDescription}), 63));
      }

      // Each title gets a trailing colon (for example "Net earnings" becomes "Net earnings:") and
      // is then combined with its description through format_description_money and rendered as
      // HTML.
      String netTitle = String.format("%s:", Arrays.copyOf(new Object[]{this.getString(R.string.net_earnings)}, 1));
      String grossTitle = String.format("%s:", Arrays.copyOf(new Object[]{this.getString(R.string.gross_earnings)}, 1));
      String description = this.getString(R.string.format_description_money, new Object[]{netTitle, this.getString(R.string.net_earnings_description)});
      tvNet.setText(HtmlCompat.fromHtml(description, 63));
      description = this.getString(R.string.format_description_money, new Object[]{grossTitle, this.getString(R.string.gross_earnings_description)});
      tvGross.setText(HtmlCompat.fromHtml(description, 63));
      dialog.setContentView(view);
      dialog.show();
   }

   /**
    * Requires reportResponse to be injected and the presenter to be set. With a null presenter
    * each feature flag below is null, and checkNotNull then throws.
    */
   public final void populateReport() {
      EarningsResponse response = this.reportResponse;

      TextView tvRides = (TextView)this.getCachedView(R.id.tvRides);
      tvRides.setText(response.getTotalRides());

      TextView tvRidePayment = (TextView)this.getCachedView(R.id.tvRidePayment);
      String ridePayments = response.getRidePayments();
      // Every amount follows this pattern: a null string becomes 0.0, otherwise Double.parseDouble
      // converts it (for example "12.50" becomes 12.5) before formatting with isoCode. A
      // non-numeric string throws NumberFormatException.
      tvRidePayment.setText(CurrencyHelper.INSTANCE.formatCurrency(this.isoCode, ridePayments != null ? Double.parseDouble(ridePayments) : 0.0D));

      TextView tvTips = (TextView)this.getCachedView(R.id.tvTips);
      String tip = response.getTip();
      tvTips.setText(CurrencyHelper.INSTANCE.formatCurrency(this.isoCode, tip != null ? Double.parseDouble(tip) : 0.0D));

      TextView tvGross = (TextView)this.getCachedView(R.id.tvGross);
      String grossEarning = response.getGrossEarning();
      tvGross.setText(CurrencyHelper.INSTANCE.formatCurrency(this.isoCode, grossEarning != null ? Double.parseDouble(grossEarning) : 0.0D));

      TextView tvTipAfterRide = (TextView)this.getCachedView(R.id.tvTipAfterRide);
      String tipAfterCompleted = response.getTipAfterCompleted();
      tvTipAfterRide.setText(CurrencyHelper.INSTANCE.formatCurrency(this.isoCode, tipAfterCompleted != null ? Double.parseDouble(tipAfterCompleted) : 0.0D));

      TextView tvNetEarning = (TextView)this.getCachedView(R.id.tvNetEarning);
      String netEarning = response.getNetEarning();
      tvNetEarning.setText(CurrencyHelper.INSTANCE.formatCurrency(this.isoCode, netEarning != null ? Double.parseDouble(netEarning) : 0.0D));

      TextView tvTotalEarning = (TextView)this.getCachedView(R.id.tvTotalEarning);
      String totalEarning = response.getTotalEarning();
      tvTotalEarning.setText(CurrencyHelper.INSTANCE.formatCurrency(this.isoCode, totalEarning != null ? Double.parseDouble(totalEarning) : 0.0D));

      EarningsPresenter earningsPresenter = this.getPresenter();
      Boolean cashEnabled = earningsPresenter != null ? earningsPresenter.isCashPaymentEnabled() : null;
      Intrinsics.checkNotNull(cashEnabled);
      // With cash payments off, the cash amount, its title and the viewGross separator are all
      // hidden.
      if (cashEnabled) {
         TextView tvCash = (TextView)this.getCachedView(R.id.tvCash);
         String totalCash = response.getTotalCash();
         tvCash.setText(CurrencyHelper.INSTANCE.formatCurrency(this.isoCode, totalCash != null ? Double.parseDouble(totalCash) : 0.0D));
      } else {
         UiUtils.gone(this.getCachedView(R.id.tvCash));
         UiUtils.gone(this.getCachedView(R.id.tvTitleCash));
         UiUtils.gone(this.getCachedView(R.id.viewGross));
      }

      earningsPresenter = this.getPresenter();
      Boolean transactionFeeEnabled = earningsPresenter != null ? earningsPresenter.isTransactionFeeEnabled() : null;
      Intrinsics.checkNotNull(transactionFeeEnabled);
      // The fee row and its title are hidden along with the viewCash separator when the presenter
      // reports the feature off.
      if (transactionFeeEnabled) {
         TextView tvTransactionFee = (TextView)this.getCachedView(R.id.tvTransactionFee);
         String transactionFee = response.getTransactionFee();
         tvTransactionFee.setText(CurrencyHelper.INSTANCE.formatCurrency(this.isoCode, transactionFee != null ? Double.parseDouble(transactionFee) : 0.0D));
      } else {
         UiUtils.gone(this.getCachedView(R.id.tvTitleTransactionFee));
         UiUtils.gone(this.getCachedView(R.id.tvTransactionFee));
         UiUtils.gone(this.getCachedView(R.id.viewCash));
      }

      earningsPresenter = this.getPresenter();
      Boolean deductionsEnabled = earningsPresenter != null ? earningsPresenter.isDeductionsEnabled() : null;
      Intrinsics.checkNotNull(deductionsEnabled);
      if (deductionsEnabled) {
         TextView tvDeductions = (TextView)this.getCachedView(R.id.tvDeductions);
         String driverDeduction = response.getDriverDeduction();
         tvDeductions.setText(CurrencyHelper.INSTANCE.formatCurrency(this.isoCode, driverDeduction != null ? Double.parseDouble(driverDeduction) : 0.0D));
      } else {
         UiUtils.gone(this.getCachedView(R.id.viewTransaction));
         UiUtils.gone(this.getCachedView(R.id.tvDeductions));
         UiUtils.gone(this.getCachedView(R.id.tvTitleDeduc));
      }

      AppViewModel presenter = this.getPresenter();
      Intrinsics.checkNotNull(presenter);
      // Referral rows stay visible only when a summary exists, is active and the amount is not
      // zero. Every other path falls through to hiding the title, the amount and viewReferral.
      CommissionSummary summary = ((EarningsPresenter)presenter).getCommissionSummary();
      if (summary != null) {
         if (Intrinsics.areEqual(summary.isActive(), true)) {
            String referralEarning = response.getReferralEarning();
            // A missing referral amount still shows the row; only an explicit zero hides it
            if (referralEarning == null || Double.parseDouble(referralEarning) != 0.0D) {
               TextView tvReferral = (TextView)this.getCachedView(R.id.tvReferral);
               String referral = response.getReferralEarning();
               tvReferral.setText(CurrencyHelper.INSTANCE.formatCurrency(this.isoCode, referral != null ? Double.parseDouble(referral) : 0.0D));
               // Returning here skips the hiding code below, which every other branch reaches.
               return;
            }
         }

         UiUtils.gone(this.getCachedView(R.id.tvTitleReferral));
         UiUtils.gone(this.getCachedView(R.id.tvReferral));
         UiUtils.gone(this.getCachedView(R.id.viewReferral));
      } else {
         UiUtils.gone(this.getCachedView(R.id.tvTitleReferral));
         UiUtils.gone(this.getCachedView(R.id.tvReferral));
         UiUtils.gone(this.getCachedView(R.id.viewReferral));
      }

   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Adds the info action to the menu before the superclass handles it.
      inflater.inflate(R.menu.action_info, menu);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Any item other than the info action finishes the host activity. True is returned for every
      // item, so no selection is passed on.
      if (item.getItemId() != R.id.actionInfo) {
         Activity activity = this.getActivity();
         if (activity != null) {
            activity.finish();
         }
      } else {
         this.showEarningsDescriptionDialog();
      }

      return true;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
      // fragment.
      this.setHasOptionsMenu(true);
      String iso = this.bundle.getString("iso");
      String title = "";
      // isoCode must be set before populateReport runs, because every amount is formatted with it.
      this.isoCode = iso == null ? "" : iso;
      String bundleTitle = this.bundle.getString("title");
      if (bundleTitle != null) {
         title = bundleTitle;
      }

      this.setActivityTitle(title);
      this.populateReport();
   }

   @Override
   public void clearViewCache() {
      if (this.viewCache53 != null) {
         this.viewCache53.clear();
      }

   }

   @Override
   public int getLayoutResId() {
      return R.layout.report_earnings_info;
   }

   // Looks views up by id once and keeps them until the view is destroyed
   public View getCachedView(int id) {
      if (this.viewCache53 == null) {
         this.viewCache53 = new HashMap();
      }

      View view = (View)this.viewCache53.get(id);
      if (view == null) {
         View root = this.getView();
         // Before the view exists, or after it is gone, null is returned and nothing is cached.
         // Callers cast the result and call setText on it directly.
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         // A null result from findViewById is stored too, but since a null entry reads as missing,
         // the next call looks it up again.
         this.viewCache53.put(id, view);
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing after super drops references to the destroyed hierarchy, so a recreated view gets
      // fresh lookups.
      this.clearViewCache();
   }
}
