/*
 * Dagger members injector that fills a LicensePlateActivity's fragmentProvider field with a Lazy
 * built over the given provider.
 */
package unnamed;

import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

public final class LicensePlateActivityInjector implements MembersInjector<LicensePlateActivity> {
    private final Provider<LicensePlateFragment> presenterProvider;

    public LicensePlateActivityInjector(Provider<LicensePlateFragment> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(LicensePlateActivity instance) {
        // DoubleCheck.lazy calls the provider only on the first get() and returns the cached
        // instance afterwards. As a result, no fragment is created during injection itself.
        injectLazyPresenter(instance, DoubleCheck.lazy(presenterProvider));
    }

    public static void injectLazyPresenter(LicensePlateActivity activity, Lazy<LicensePlateFragment> lazyPresenter){
        activity.fragmentProvider = lazyPresenter;
    }
}
