/*
 * Dagger subcomponent that performs member injection into TripsFragment and is created through its
 * nested AndroidInjector factory.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface DriverSubcomponent extends AndroidInjector<TripsFragment> {
   @Subcomponent.Factory
   interface SubcomponentFactory extends AndroidInjector.Factory<TripsFragment> {
   }
}
