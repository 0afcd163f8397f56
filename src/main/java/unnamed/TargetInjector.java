/*
 * Dagger members injector for BaseInjectedFragment whose instance method always throws. The static
 * injectInjector assigns the dispatching injector straight into the fragment's androidInjector
 * field.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

public final class TargetInjector implements MembersInjector<BaseInjectedFragment> {
  @Override
  public void injectMembers(BaseInjectedFragment instance) {
    // Members are only set through the static helper below
    throw new UnsupportedOperationException();
  }

  public static void injectInjector(BaseInjectedFragment instance, DispatchingAndroidInjector<Object> injector) {
    instance.androidInjector = injector;
  }
}
