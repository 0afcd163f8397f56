package unnamed;

import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity;

import dagger.Subcomponent;

/**
 * Dagger subcomponent that injects LicensePlateActivity with bindings from LicensePlateModule.
 */
@Subcomponent(modules = LicensePlateModule.class)
public interface LicensePlateSubcomponent extends ActivityInjector<LicensePlateActivity> {
    @Subcomponent.Factory
    interface Factory extends ActivityInjector.Factory2<LicensePlateActivity> {
    }
}
