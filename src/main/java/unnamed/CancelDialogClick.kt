package unnamed

import android.view.View

class CancelDialogClick(private val dialog: t) : (View) -> Unit {
    /**
     * Cancels the held dialog on any click; the clicked view is ignored.
     */
    override fun invoke(it: View) {
        dialog.cancel()
    }
}
