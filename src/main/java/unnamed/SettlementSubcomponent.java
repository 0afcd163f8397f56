/*
 * Dagger subcomponent that injects a ChatFragment, with a nested factory Dagger uses to create it.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SettlementSubcomponent extends AndroidInjector<ChatFragment> {
    @Subcomponent.Factory
    interface SettlementSubcomponentFactory extends AndroidInjector.Factory<ChatFragment> {

    }
}
