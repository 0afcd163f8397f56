/*
 * Supplies the RouteModel to Dagger by reading the serializable "ROUTE_MODEL" extra from the
 * ListRequestsTripActivity's intent.
 */
package unnamed

import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import dagger.Module
import dagger.Provides

@Module
abstract class RouteModule {

    @Module
    companion object RouteProvider {

        @JvmStatic
        @Provides
        fun provideRouteModel(activity: ListRequestsTripActivity): RouteModel {
            return activity.intent.getSerializableExtra("ROUTE_MODEL") as RouteModel
        }
    }
}
