/*
 * Closes the given bottom sheet by cancelling it when the view it is attached to is clicked.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DialogCancelListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.cancel()
        }
    }
