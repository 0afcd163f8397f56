/*
 * Dagger subcomponent that injects MarketPlaceDetailFragment, with a nested factory interface used
 * to create it.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ScreenComponent extends AndroidInjector<MarketPlaceDetailFragment> {
  @Subcomponent.Factory
  interface ScreenComponentFactory extends AndroidInjector.Factory<MarketPlaceDetailFragment> {
  }
}
