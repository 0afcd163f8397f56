package unnamed;

import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity;

import dagger.Lazy;
import dagger.MembersInjector;

public final class LicensePlateActivityInjector implements MembersInjector<LicensePlateActivity> {
    /**
     * Only the Lazy is stored; nothing is created until its get() is called.
     */
    public static void injectLazyPresenter(LicensePlateActivity activity, Lazy<LicensePlateFragment> lazyPresenter){
        activity.fragmentProvider = lazyPresenter;
    }
}
