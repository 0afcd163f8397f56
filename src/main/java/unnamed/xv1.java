/*
 * Throws the context Job's cancellation exception once that Job is inactive; a context without a
 * Job passes.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

public final class xv1 {
   public static final void ensureActive(CoroutineContext context) {
      Job job = (Job) context.get(Job.Key);
      if (job != null && !job.isActive()) {
         throw job.getCancellationException();
      }
   }
}
