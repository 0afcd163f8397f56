/*
 * Dagger subcomponent injecting ReportFareDetailFragment, created through its nested
 * AndroidInjector factory.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ScreenSubcomponent extends AndroidInjector<ReportFareDetailFragment> {
   @Subcomponent.Factory
   interface Factory2 extends AndroidInjector.Factory<ReportFareDetailFragment> {
   }
}
