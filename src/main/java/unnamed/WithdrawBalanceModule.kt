/*
 * Dagger module providing the PayoutInfoResponse from WithDrawActivity's "WalletBalanceResponse"
 * intent extra; the cast throws if it is missing or mistyped.
 */
package unnamed

import com.ralvalix.driver.ui.withdraw.WithDrawActivity
import dagger.Module
import dagger.Provides

@Module
abstract class WithdrawBalanceModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideWalletBalance(activity: WithDrawActivity): PayoutInfoResponse =
            activity.intent.getSerializableExtra("WalletBalanceResponse") as PayoutInfoResponse

    }

}
