/*
 * A Dagger subcomponent that injects members into IntercityRequestsFragment and is created through
 * its nested Factory2.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SubcomponentBase extends AndroidInjector<IntercityRequestsFragment> {
    @Subcomponent.Factory
    interface Factory2 extends AndroidInjector.Factory<IntercityRequestsFragment> {}
}
