/*
 * Click handler that cancels its dialog, so the dialog's cancel listener also runs.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

class CancelDialogClick2(private val dialog: AlertDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.cancel()
    }
}
