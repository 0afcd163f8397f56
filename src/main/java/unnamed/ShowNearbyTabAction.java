/*
 * A Kotlin no-argument callback that, when invoked, moves the owning observer's fragment pager to
 * page 1. TripsObserver only schedules it when the fragment has a nearby page, so page 1 is that
 * nearby page.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import com.mivitra.applecabs.driver.R;
import androidx.viewpager.widget.ViewPager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class ShowNearbyTabAction extends Lambda<Unit> implements Function0<Unit> {
    public final TripsObserver observer;

    @Override
    public Unit invoke() {
        selectNearbyPage();
        return Unit.INSTANCE;
    }

    public final void selectNearbyPage() {
        ViewPager viewPager = (com.mivitra.lib.ui.ViewPager)this.observer.fragment.findCachedView(R.id.pager);
        Intrinsics.checkNotNullExpressionValue(viewPager,"pager");
        viewPager.setCurrentItem(1);
    }

    public ShowNearbyTabAction(TripsObserver owner) {
        // Arity 0 matches Function0; invoke switches the page and then returns Unit.
        super(0);
        this.observer = owner;
    }
}
