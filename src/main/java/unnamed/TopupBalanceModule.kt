/*
 * Dagger module providing the CreditWalletBalance from TopupCustomerActivity's "CreditBalance"
 * intent extra; the cast throws if that extra is missing or another type.
 */
package unnamed

import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity
import dagger.Module
import dagger.Provides

@Module
abstract class TopupBalanceModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideCreditWalletBalance(activity: TopupCustomerActivity): CreditWalletBalance =
            activity.intent.getSerializableExtra("CreditBalance") as CreditWalletBalance

    }

}
