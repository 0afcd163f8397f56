package unnamed;

import dagger.Subcomponent;

/**
 * A subcomponent whose factory builds an injector for IntercityRequestsFragment.
 */
@Subcomponent
public interface SubcomponentBase extends ActivityInjector<IntercityRequestsFragment> {
    @Subcomponent.Factory
    interface Factory2 extends ActivityInjector.Factory2<IntercityRequestsFragment> {}
}
