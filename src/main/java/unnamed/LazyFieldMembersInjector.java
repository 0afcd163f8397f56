/*
 * Gives MainActivity a lazily created ReportFragment by storing the Lazy in the activity's
 * reportFragmentProvider field, so the fragment is built only when it is first requested.
 */
package unnamed;

import dagger.Lazy;
import dagger.MembersInjector;

import com.ralvalix.driver.ui.main.MainActivity;

public final class LazyFieldMembersInjector implements MembersInjector<MainActivity> {
    public static void injectLazy(MainActivity target, Lazy<ReportFragment> lazy) {
        target.reportFragmentProvider = lazy;
    }

    // Injection goes through injectLazy.
    @Override
    public void injectMembers(MainActivity instance) {
    }
}
