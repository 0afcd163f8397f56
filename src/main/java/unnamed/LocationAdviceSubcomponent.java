/*
 * Dagger subcomponent that injects a LocationAdviceActivity using LocationAdviceModule bindings,
 * created through its nested AndroidInjector factory.
 */
package unnamed;

import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = LocationAdviceModule.class)
public interface LocationAdviceSubcomponent extends AndroidInjector<LocationAdviceActivity> {
    @Subcomponent.Factory
    interface Factory2 extends AndroidInjector.Factory<LocationAdviceActivity> {
    }
}
