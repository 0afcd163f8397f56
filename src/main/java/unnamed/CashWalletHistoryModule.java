package unnamed;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * Module of CashWalletHistoryActivity's subcomponent: the injector of the CashWalletHistoryFragment it shows.
 */
@Module
public abstract class CashWalletHistoryModule {

    @ContributesAndroidInjector
    abstract CashWalletHistoryFragment cashWalletHistoryFragment();
}
