/*
 * Fragment for the "more" menu. When its view is created, it places the injected profile fragment
 * in its container and watches the view model's action events, turning each action id into a
 * screen to open. Id 3 opens nothing directly: it starts observing payout info, and
 * handleWalletResponse turns each response into a wallet screen, a toast or a presenter pause. The
 * choice depends on the wallet setting from getDriverProfile and on the view model's wallet flag.
 * Every observer is bound to the view lifecycle owner, so it is removed when the view is
 * destroyed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalix.driver.ui.banking_info.BankingInfoActivity;
import com.ralvalix.driver.ui.documents.DocumentsActivity;
import com.ralvalix.driver.ui.emergency.EmergencyActivity;
import com.ralvalix.driver.ui.main.more.about.AboutActivity;
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity;
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity;
import com.ralvalix.driver.ui.main.more.setting.SettingActivity;
import com.ralvalix.driver.ui.notification.NotificationActivity;
import com.ralvalix.driver.ui.referral.ReferralActivity;
import com.ralvalix.driver.ui.wallets.ListWalletsActivity;
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity;
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity;

import dagger.Lazy;

import java.util.HashMap;

import javax.inject.Inject;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwner;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

public final class MorePageFragment extends AppFragment<MainViewModel> {

    /**
     * Provider for the child profile fragment, used by onViewCreated and refreshChildFragment.
     * Both throw if injection has not filled this field first. Lazy returns the same instance on
     * every get, so the badge refresh reaches the fragment that was placed in the container.
     */
    @Inject
    public Lazy<ProfileFragment2> childFragmentLazy;

    /**
     * Emptied by clearViewCache when the view is destroyed; a null map is skipped.
     */
    public HashMap viewCache34;

    /**
     * Lets the injection framework construct the fragment; the fields marked for injection are
     * filled in afterward.
     */
    @Inject
    public MorePageFragment() {
    }

    public final void openProfile() {
        startActivity(new Intent(getContext(), ProfileActivity.class));
    }

    public final void openReferral() {
        startActivity(new Intent(getContext(), ReferralActivity.class));
    }

    public final void openSettings() {
        startActivity(new Intent(getContext(), SettingActivity.class));
    }

    public final void observeWalletResponse() {
        // The presenter must already be set; checkNotNull throws if it is null.
        MainViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        // LiveData delivers its current value to a newly active observer, so a payout response it
        // already holds reaches handleWalletResponse at once, as do later ones.
        presenter.getQueueLive().observe(getViewLifecycleOwner(), new Observer<PayoutInfoResponse>() {
            @Override
            public final void onChanged(PayoutInfoResponse t) {
                MorePageFragment.this.handleWalletResponse(t);
            }
        });
    }

    public final void refreshChildFragment() {
        // Throws an uninitialized-property error if the lazy was never injected; otherwise it
        // tells the fragment in the container to update its unread badge.
        Lazy<ProfileFragment2> lazy = this.childFragmentLazy;
        if (lazy == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lazy");
        }
        ProfileFragment2 profileFragment2 = lazy.get();
        profileFragment2.refreshUnreadBadge();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        Lazy<ProfileFragment2> lazy = this.childFragmentLazy;
        if (lazy == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lazy");
        }
        ProfileFragment2 profileFragment2 = lazy.get();
        Intrinsics.checkNotNullExpressionValue(profileFragment2, "lazy.get()");
        // replace swaps out any fragment already in flContainer, so a recreated view shows a
        // single profile fragment rather than a second stacked one. commit schedules the
        // transaction instead of running it immediately.
        childFragmentManager.beginTransaction().replace(com.mivitra.applecabs.driver.R.id.flContainer, profileFragment2).commit();
        MainViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        SingleLiveEvent<Integer> liveData2 = presenter.getActionEvents();
        // Observing with the view lifecycle owner rather than the fragment removes the observer in
        // onDestroyView, so a recreated view does not add a second handler for each action.
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(lifecycleOwner, "viewLifecycleOwner");
        // Maps each menu action id to the screen it opens.
        liveData2.observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer it) {
                // Ids are tested in order from 1 to 10. For example, 4 fails the first three tests
                // and opens the referral screen. A null id, or any value outside 1 to 10 such as 0
                // or 11, ends in doNothing.
                if (it == null || it.intValue() != 1) {
                    if (it == null || it.intValue() != 2) {
                        if (it == null || it.intValue() != 3) {
                            if (it == null || it.intValue() != 4) {
                                if (it == null || it.intValue() != 5) {
                                    if (it == null || it.intValue() != 6) {
                                        if (it == null || it.intValue() != 7) {
                                            if (it == null || it.intValue() != 8) {
                                                if (it == null || it.intValue() != 9) {
                                                    if (it == null || it.intValue() != 10) {
                                                        MorePageFragment.this.doNothing();
                                                    } else {
                                                        MorePageFragment.this.openLocationAdvice();
                                                    }
                                                } else {
                                                    MorePageFragment.this.openEmergency();
                                                }
                                            } else {
                                                MorePageFragment.this.openDocuments();
                                            }
                                        } else {
                                            MorePageFragment.this.openBankingInfo();
                                        }
                                    } else {
                                        MorePageFragment.this.openAbout();
                                    }
                                } else {
                                    MorePageFragment.this.openNotifications();
                                }
                            } else {
                                MorePageFragment.this.openReferral();
                            }
                        } else {
                            MorePageFragment.this.observeWalletResponse();
                        }
                    } else {
                        MorePageFragment.this.openSettings();
                    }
                } else {
                    MorePageFragment.this.openProfile();
                }
            }
        });
    }

    /**
     * Fallback for null or unrecognised action ids.
     */
    public final void doNothing() {
    }

    /**
     * A null response does nothing, and so does a null wallet setting. Any return code other than
     * 200 pauses the presenter. With code 200: if the wallet flag is on and the setting is
     * enabled, the wallet list opens; with the flag on but the setting disabled, the credit wallet
     * opens. With the flag off, an enabled setting opens the cash wallet and a disabled one shows
     * a wallet-not-set-up toast. For example, flag on with enable false skips the first block and
     * opens the credit wallet.
     */
    public final void handleWalletResponse(PayoutInfoResponse response) {
        if (response == null) {
            return;
        }
        MainViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        CashWalletSetting walletSetting = presenter.getDriverProfile();
        if (walletSetting != null) {
            if (response.getReturnCode() == 200) {
                MainViewModel walletPresenter = getPresenter();
                Intrinsics.checkNotNull(walletPresenter);
                if (walletPresenter.isWalletEnabled()) {
                    Boolean enable = walletSetting.getEnable();
                    // getEnable must not be null here; checkNotNull throws if the setting leaves
                    // it unset.
                    Intrinsics.checkNotNull(enable);
                    if (enable) {
                        ListWalletsActivity.Companion companion = ListWalletsActivity.Companion;
                        FragmentActivity activity = getActivity();
                        // Throws if the fragment is not attached to an activity when the response
                        // arrives.
                        Intrinsics.checkNotNull(activity);
                        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
                        startActivity(companion.createIntent(activity, response));
                        return;
                    }
                }
                // Reached when the flag is off, or when the flag is on but the setting is
                // disabled. The flag is read again, so only the second case opens the credit
                // wallet.
                MainViewModel creditPresenter = getPresenter();
                Intrinsics.checkNotNull(creditPresenter);
                if (creditPresenter.isWalletEnabled()) {
                    CreditWalletActivity.Companion companion = CreditWalletActivity.Companion;
                    Context context = getContext();
                    Intrinsics.checkNotNull(context);
                    Intrinsics.checkNotNullExpressionValue(context, "context!!");
                    PayoutInfoResponse.PaymentMethods paymentMethods = response.getResponse();
                    // The response must carry payment methods; if it does not, checkNotNull throws
                    // before any screen opens.
                    Intrinsics.checkNotNull(paymentMethods);
                    startActivity(companion.createIntent(context, paymentMethods.getCreditWallet()));
                } else {
                    Boolean enable = walletSetting.getEnable();
                    Intrinsics.checkNotNull(enable);
                    if (enable) {
                        CashWalletActivity.Companion companion = CashWalletActivity.Companion;
                        Context context = getContext();
                        Intrinsics.checkNotNull(context);
                        Intrinsics.checkNotNullExpressionValue(context, "context!!");
                        startActivity(companion.createIntent(context, response));
                    } else {
                        // getActivity returns null once the fragment is detached, so the toast is
                        // skipped in that case instead of throwing.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            UiUtils.showToastRes(activity, com.mivitra.applecabs.driver.R.string.wallet_not_setup, false);
                        }
                    }
                }
            } else {
                // Any return code other than 200, such as 401, pauses the presenter and opens no
                // screen.
                pausePresenter();
            }
        }
    }

    public final void openAbout() {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    public final void openBankingInfo() {
        startActivity(new Intent(getContext(), BankingInfoActivity.class));
    }

    public final void openDocuments() {
        startActivity(new Intent(getContext(), DocumentsActivity.class));
    }

    public final void openEmergency() {
        startActivity(new Intent(getContext(), EmergencyActivity.class));
    }

    public final void openLocationAdvice() {
        startActivity(new Intent(getContext(), LocationAdviceActivity.class));
    }

    public final void openNotifications() {
        startActivity(new Intent(getContext(), NotificationActivity.class));
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache34;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public int getLayoutResId() {
        return com.mivitra.applecabs.driver.R.layout.fragment_container;
    }

    @Override
    public void onDestroyView() {
        // The base class tears down the view first, and the view cache is emptied afterwards.
        super.onDestroyView();
        clearViewCache();
    }
}
