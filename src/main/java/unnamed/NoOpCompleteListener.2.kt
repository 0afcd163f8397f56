package unnamed

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Does nothing when the task completes, so the unsubscribe result never affects the caller.
 */
object NoOpCompleteListener: OnCompleteListener<Void?> {
    override fun onComplete(task: Task<Void?>) {

    }
}
