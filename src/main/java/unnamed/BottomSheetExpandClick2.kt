/*
 * Click handler that fully expands its bottom sheet, whatever view was clicked, since the clicked
 * view is ignored.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetExpandClick2(private val behavior: BottomSheetBehavior<*>) : (View) -> Unit {
    override fun invoke(it: View) {
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
