package unnamed;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * Module of LicensePlateActivity's subcomponent: the injector of the LicensePlateFragment it shows.
 */
@Module
public abstract class LicensePlateModule {

    @ContributesAndroidInjector
    abstract LicensePlateFragment licensePlateFragment();
}
