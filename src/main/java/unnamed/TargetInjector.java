package unnamed;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

public final class TargetInjector implements MembersInjector<Target> {
  @Override
  public void injectMembers(Target instance) {
    // Members are only set through the static helper below
    throw new UnsupportedOperationException();
  }

  /**
   * Assigns the injector field directly, since injectMembers always throws.
   */
  public static void injectInjector(Target instance, DispatchingAndroidInjector<Object> injector) {
    instance.injector = injector;
  }
}
