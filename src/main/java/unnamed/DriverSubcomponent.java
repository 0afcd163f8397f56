package unnamed;

import dagger.Subcomponent;

/**
 * Dagger subcomponent that injects a TripsFragment; its factory creates the component.
 */
@Subcomponent
public interface DriverSubcomponent extends ActivityInjector<TripsFragment> {
   @Subcomponent.Factory
   interface SubcomponentFactory extends ActivityInjector.Factory2<TripsFragment> {
   }
}
