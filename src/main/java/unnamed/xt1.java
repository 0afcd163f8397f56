package unnamed;

import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.Delay;

public final class xt1 {
   /**
    * Set once from DefaultExecutor.INSTANCE at class load, so a() returns the same instance on every call.
    */
   public static final Delay a = DefaultExecutor.INSTANCE;

   public static final Delay a() {
      return a;
   }
}
