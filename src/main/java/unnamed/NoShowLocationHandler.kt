/*
 * Takes a location that may be null and, if one is present while the fragment is attached, asks
 * the user to confirm a no-show, then hands the location to ConfirmNoShowAction.
 */
package unnamed

import android.location.Location
import com.mivitra.applecabs.driver.R

class NoShowLocationHandler(val outer: BookDetailFragment) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        // A null location or a detached fragment drops the request, because getString and the
        // activity need an attached fragment.
        if (location != null && outer.isAdded) {
            outer.activity?.let {
                val message = outer.getString(R.string.confirm_no_show)
                UiUtils.showConfirmMessage(it, message, ConfirmNoShowAction(this, location))
            }

        }
    }
}
