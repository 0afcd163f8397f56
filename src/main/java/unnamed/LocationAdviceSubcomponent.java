package unnamed;

import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity;

import dagger.Subcomponent;

/**
 * Dagger generates the implementation from this interface and the bindings in
 * LocationAdviceModule.
 */
@Subcomponent(modules = LocationAdviceModule.class)
public interface LocationAdviceSubcomponent extends nf1<LocationAdviceActivity> {
    @Subcomponent.Factory
    interface Factory2 extends nf1.a<LocationAdviceActivity> {
    }
}
