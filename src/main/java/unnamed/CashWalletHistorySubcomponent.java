/*
 * Dagger Android subcomponent that injects CashWalletHistoryActivity with bindings from
 * CashWalletHistoryModule; the nested factory creates it for each activity instance.
 */
package unnamed;

import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = CashWalletHistoryModule.class)
public interface CashWalletHistorySubcomponent
    extends AndroidInjector<CashWalletHistoryActivity> {
  @Subcomponent.Factory
  interface Factory extends AndroidInjector.Factory<CashWalletHistoryActivity> {}
}
