/*
 * Supplies injection providers that read values from an EarningActivity's launch intent, so the
 * "bundle" extra and the "report" earnings object can be injected.
 */
package unnamed

import android.os.Bundle
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import dagger.Module
import dagger.Provides

@Module
abstract class EarningActivityModule {

    @Module
    companion object EarningActivityProviders {
        @Provides
        @JvmStatic
        fun provideBundle(activity: EarningActivity): Bundle {
            return activity.intent.getBundleExtra("bundle")
        }

        @Provides
        @JvmStatic
        fun provideResponse(activity: EarningActivity): EarningsResponse {
            val reports = activity.intent.getSerializableExtra("report")
            // A missing or differently typed "report" extra makes this non-null cast throw.
            return reports as EarningsResponse
        }
    }

}
