/*
 * Dagger Android subcomponent that injects LicensePlateActivity from LicensePlateModule bindings;
 * its Factory lets the parent graph build one per activity.
 */
package unnamed;

import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = LicensePlateModule.class)
public interface LicensePlateSubcomponent extends AndroidInjector<LicensePlateActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<LicensePlateActivity> {
    }
}
