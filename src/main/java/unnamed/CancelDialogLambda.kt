package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

// Cancels the dialog when invoked with a view
class CancelDialogLambda(private val dialog: AlertDialog) : (View) -> Unit {
    /**
     * The clicked view is ignored, so every view using this closes the dialog.
     */
    override fun invoke(view: View) {
        dialog.cancel()
    }
}
