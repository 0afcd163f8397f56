/*
 * Platform hook that records exception as suppressed on cause through Throwable.addSuppressed,
 * after Kotlin null checks reject null arguments.
 */
package unnamed;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

public class ThrowableSuppressor extends PlatformImplementations {
   @Override
   public void addSuppressed(Throwable cause, Throwable exception) {
      Intrinsics.checkNotNullParameter(cause, "cause");
      Intrinsics.checkNotNullParameter(exception, "exception");
      cause.addSuppressed(exception);
   }
}
