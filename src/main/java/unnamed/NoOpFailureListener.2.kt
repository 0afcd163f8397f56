package unnamed

import com.google.android.gms.tasks.OnFailureListener

/**
 * Swallows the failure, so a failed unsubscribe is neither reported nor rethrown.
 */
object NoOpFailureListener: OnFailureListener {
    override fun onFailure(e: Exception) {

    }
}
