/*
 * Its constructor ignores its three arguments and creates, without keeping, a Handler bound to the
 * main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import androidx.arch.core.executor.TaskExecutor;

public final class MainThreadPoster {
   public MainThreadPoster(TaskExecutor taskExecutor, ErrorReporter errorReporter, Logger logger) {
      new Handler(Looper.getMainLooper());
   }
}
