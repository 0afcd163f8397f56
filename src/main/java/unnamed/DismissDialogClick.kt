/*
 * Click handler that dismisses its dialog, which skips the cancel listener that cancel() would
 * run.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogClick(private val alterDialog: AlertDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        alterDialog.dismiss()
    }
}
