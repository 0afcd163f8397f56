/*
 * Reacts to the pickup/drop-off radio toggle. Pickup moves the pager to page 0 and drop-off to
 * page 1. When the map is showing, it also clears the toolbar title, sets the activity title to
 * the trip's from- or to-zone name, and redraws that leg's route. Any other checked id is ignored.
 */
package unnamed;

import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.mivitra.applecabs.driver.R;
import com.mivitra.mapprovider.map.QUpMap;

import java.util.Objects;

public final class RouteToggleListener implements RadioGroup.OnCheckedChangeListener {
    public final Trip trip;
    public final TripDetailFragment fragment;

    public RouteToggleListener(Trip trip, TripDetailFragment fragment) {
        this.trip = trip;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case R.id.rdbDropOff: {
                ViewPager pager = (com.mivitra.lib.ui.ViewPager) fragment.findViewCached(R.id.pager);
                pager.setCurrentItem(1);
                QUpMap it = (QUpMap) fragment.findViewCached(R.id.map);
                // Title and route change only in map mode; in the detail view only the pager page
                // follows the toggle.
                if (it.isShown()) {
                    fragment.setToolbarTitle("");
                    String title = trip.getRouteToZoneName();
                    // A trip without this zone name throws here, before the activity title
                    // changes.
                    Objects.requireNonNull(title);
                    fragment.setActivityTitle(title);
                    // 2 selects the drop-off leg in showRoute.
                    fragment.showRoute(2);
                }
                break;
            }
            case R.id.rdbPickup: {
                ViewPager pager = (com.mivitra.lib.ui.ViewPager) fragment.findViewCached(R.id.pager);
                pager.setCurrentItem(0);
                QUpMap it = (QUpMap) fragment.findViewCached(R.id.map);
                if (it.isShown()) {
                    fragment.setToolbarTitle("");
                    String title = trip.getRouteFromZoneName();
                    Objects.requireNonNull(title);
                    fragment.setActivityTitle(title);
                    // 1 selects the pickup leg in showRoute.
                    fragment.showRoute(1);
                }
                break;
            }
            default:
                break;
        }
    }
}
