/*
 * Action run once the user confirms a no-show; it reports the fragment's book id, trip id and the
 * location to the presenter.
 */
package unnamed

import android.location.Location

class ConfirmNoShowAction(
    private val handler: NoShowLocationHandler,
    private val location: Location
) :
    () -> Unit {
    override fun invoke() {
        // With no presenter, the no-show is not reported.
        handler.outer.presenter?.onNoShow(handler.outer.bookId, handler.outer.tripId, location)
    }
}
