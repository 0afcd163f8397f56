package unnamed

import android.view.View

class DismissDialogClick(private val alterDialog: t) : (View) -> Unit {
    /**
     * Dismisses the held dialog on any click; the clicked view is ignored.
     */
    override fun invoke(it: View) {
        alterDialog.dismiss()
    }
}
