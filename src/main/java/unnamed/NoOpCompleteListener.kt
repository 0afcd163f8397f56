/*
 * Play services completion listener that ignores the finished task, whatever its outcome.
 */
package unnamed

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal object NoOpCompleteListener : OnCompleteListener<Void?> {
  override fun onComplete(task: Task<Void?>) {}
}
