/*
 * Dagger subcomponent that injects InjectableFragment, with a nested factory Dagger uses to create
 * it for a given fragment instance.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FragmentSubcomponent extends AndroidInjector<InjectableFragment> {

    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<InjectableFragment> {

    }

}
