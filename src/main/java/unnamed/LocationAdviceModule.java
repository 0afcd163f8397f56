package unnamed;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * Module of LocationAdviceActivity's subcomponent: the injector of the LocationAdviceFragment it shows.
 */
@Module
public abstract class LocationAdviceModule {

    @ContributesAndroidInjector
    abstract LocationAdviceFragment locationAdviceFragment();
}
