/*
 * Play services failure listener that drops the exception without any handling.
 */
package unnamed

import com.google.android.gms.tasks.OnFailureListener

internal object NoOpFailureListener : OnFailureListener {
  override fun onFailure(e: Exception) {}
}
