package unnamed;

import dagger.Subcomponent;

/**
 * Dagger subcomponent for MarketFilterFragment; the nested factory declares nothing itself.
 */
@Subcomponent
public interface TripsSubcomponent extends ActivityInjector<MarketFilterFragment> {

    @Subcomponent.Factory
    interface TripsSubcomponentFactory extends ActivityInjector.Factory2<MarketFilterFragment> {

    }
}
