/*
 * Supplies a CashWalletHistoryActivity with its history fragment for Dagger member injection.
 * injectMembers wraps the provider in DoubleCheck.lazy, so the fragment is created on the first
 * get and then reused, and passes that Lazy to the static injectPresenter, which stores it in
 * historyFragmentProvider.
 */
package unnamed;

import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

public final class CashWalletHistoryMembersInjector implements MembersInjector<CashWalletHistoryActivity> {
    private final Provider<CashWalletHistoryFragment> presenterProvider;

    public CashWalletHistoryMembersInjector(Provider<CashWalletHistoryFragment> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(CashWalletHistoryActivity instance) {
        injectPresenter(instance, DoubleCheck.lazy(presenterProvider));
    }

    public static void injectPresenter(CashWalletHistoryActivity instance, Lazy<CashWalletHistoryFragment> presenterProvider) {
        instance.historyFragmentProvider = presenterProvider;
    }
}
