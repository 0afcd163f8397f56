/*
 * Supplies TopupActivity's minimum balance, read from the intent that started it.
 */
package unnamed

import com.ralvalix.driver.ui.topup.TopupActivity
import dagger.Module
import dagger.Provides

@Module
abstract class TopupModule {

    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideMinimumBalance(activity: TopupActivity): CreditWalletBalance {
            // The cast throws if the "MinimumBalance" extra is missing or is of another type.
            return activity.intent.getSerializableExtra("MinimumBalance") as CreditWalletBalance
        }
    }
}
