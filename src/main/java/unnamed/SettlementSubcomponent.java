package unnamed;

import dagger.Subcomponent;

/**
 * Dagger subcomponent whose factory injects a ChatFragment.
 */
@Subcomponent
public interface SettlementSubcomponent extends ActivityInjector<ChatFragment> {
    @Subcomponent.Factory
    interface SettlementSubcomponentFactory extends Factory2<ChatFragment> {

    }
}
