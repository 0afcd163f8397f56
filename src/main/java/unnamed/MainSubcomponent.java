/*
 * Dagger subcomponent that injects DeliveryDetailFragment2, created through the nested factory
 * that Dagger implements.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent()
public interface MainSubcomponent extends AndroidInjector<DeliveryDetailFragment2> {
    @Subcomponent.Factory
    interface Factory2 extends AndroidInjector.Factory<DeliveryDetailFragment2> {
    }
}
