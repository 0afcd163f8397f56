package unnamed;

import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity;

import dagger.Subcomponent;

/**
 * Dagger subcomponent that builds the injector for CashWalletHistoryActivity from
 * CashWalletHistoryModule.
 */
@Subcomponent(modules = CashWalletHistoryModule.class)
public interface CashWalletHistorySubcomponent
    extends ActivityInjector<CashWalletHistoryActivity> {
  @Subcomponent.Factory
  interface Factory extends ActivityInjector.Factory2<CashWalletHistoryActivity> {}
}
