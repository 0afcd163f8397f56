package unnamed;

import dagger.Subcomponent;

/**
 * Dagger subcomponent whose factory builds injectors for InjectableFragment.
 */
@Subcomponent
public interface FragmentSubcomponent extends ActivityInjector<InjectableFragment> {

    @Subcomponent.Factory
    interface Factory extends ActivityInjector.Factory<InjectableFragment> {

    }

}
