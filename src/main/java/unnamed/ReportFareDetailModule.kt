/*
 * Supplies the fare-detail screen's ReportFilter by reading the serializable "ReportIntent" extra
 * from the activity's launching intent.
 */
package unnamed

import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity
import dagger.Module
import dagger.Provides

@Module
abstract class ReportFareDetailModule {

    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideReportIntent(activity: ReportFareDetailActivity): ReportFilter {
            // The extra must be present and be a ReportFilter, or the cast throws during
            // injection.
            return activity.intent.getSerializableExtra("ReportIntent") as ReportFilter
        }
    }
}
