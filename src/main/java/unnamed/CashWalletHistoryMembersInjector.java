package unnamed;

import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity;

import dagger.Lazy;
import dagger.MembersInjector;

public final class CashWalletHistoryMembersInjector implements MembersInjector<CashWalletHistoryActivity> {
    /**
     * The Lazy itself is stored, so the fragment is created only when the activity first calls
     * get().
     */
    public static void injectPresenter(CashWalletHistoryActivity instance, Lazy<CashWalletHistoryFragment> presenterProvider) {
        instance.historyFragmentProvider = presenterProvider;
    }
}
