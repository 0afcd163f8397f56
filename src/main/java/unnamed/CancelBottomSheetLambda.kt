/*
 * Click callback that cancels the held bottom sheet dialog for any view.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class CancelBottomSheetLambda(private val dialog: BottomSheetDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.cancel()
    }
}
