package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mivitra.applecabs.driver.R

/**
 * The face-mask screen's notice that a mask is required (mask state 1): it asks the driver to
 * wear one, and Start moves to the photo check (mask state 2, FaceMaskFragment).
 */
class FaceMaskRequiredFragment : AppFragment<FaceMaskViewModel>() {
    override val layoutResId: Int
        get() = R.layout.face_mask_required_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UiUtils.addOnClick(view.findViewById<TextView>(R.id.tv_start)) {
            presenter?.markFaceMaskFailed()
        }
    }
}
