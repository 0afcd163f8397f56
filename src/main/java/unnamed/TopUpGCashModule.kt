/*
 * Dagger module that supplies the third-party top-up URL by reading the serializable
 * "TopUpGCashResponse" extra from ThirdPartyActivity's launching intent and casting it.
 */
package unnamed

import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import dagger.Module
import dagger.Provides

@Module
abstract class TopUpGCashModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideTopUpGCashResponse(
            activity: ThirdPartyActivity
        ): TopUpResponse.ThirdPartyUrl {
            return activity.intent.getSerializableExtra("TopUpGCashResponse") as TopUpResponse.ThirdPartyUrl
        }
    }
}
