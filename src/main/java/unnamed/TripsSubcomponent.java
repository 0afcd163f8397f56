/*
 * A Dagger subcomponent whose AndroidInjector factory builds injectors for MarketFilterFragment
 * instances.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TripsSubcomponent extends AndroidInjector<MarketFilterFragment> {

    @Subcomponent.Factory
    interface TripsSubcomponentFactory extends AndroidInjector.Factory<MarketFilterFragment> {

    }
}
