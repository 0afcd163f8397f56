/*
 * Reacts to booking results from the view model. When intercity trips and reservations are both
 * null or empty and the fragment has a nearby page, it schedules one switch to that page and turns
 * further auto-switching off.
 */
package unnamed;

import java.util.Collection;
import androidx.lifecycle.Observer;

public final class TripsObserver<T> implements Observer<TripBookingData> {
    public final TripsFragment fragment;

    @Override
    public final void onChanged(TripBookingData it) {
        if (it != null) {
            Collection intercityTrip = it.getIntercityTrip();
            // A null collection counts as empty, just as an empty one does.
            boolean cond = intercityTrip == null || intercityTrip.isEmpty();
            if (cond) {
                Collection bookReservation = it.getBookReservation();
                cond = bookReservation == null || bookReservation.isEmpty();
                if (cond && TripsFragment.isNearbyEnabled(fragment)) {
                    if (TripsFragment.isAutoSwitchEnabled(fragment)) {
                        fragment.schedule(new ShowNearbyTabAction(this));
                        TripsFragment.setAutoSwitchEnabled(fragment, false);
                    }
                }
            }
        }

        // Runs on every update, including a null one. It passes null, which selectTabByName
        // ignores once its delay ends.
        fragment.selectTabByName(null);
    }

    public TripsObserver(TripsFragment fragment) {
        this.fragment = fragment;
    }
}
