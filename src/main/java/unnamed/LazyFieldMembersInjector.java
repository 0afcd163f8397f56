package unnamed;

import dagger.Lazy;
import dagger.MembersInjector;

public final class LazyFieldMembersInjector implements MembersInjector<LazyInjectedTarget> {
    /**
     * Sets the target's lazy field. The ReportFragment is only created when the Lazy is first
     * read.
     */
    public static void injectLazy(LazyInjectedTarget target, Lazy<ReportFragment> lazy) {
        target.lazy = lazy;
    }

    // Injection goes through injectLazy.
    @Override
    public void injectMembers(LazyInjectedTarget instance) {
    }
}
