package unnamed;

import com.mivitra.applecabs.driver.R;
import androidx.viewpager.widget.ViewPager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Moves the owning fragment's pager to page 1, the nearby tab.
 */
public final class ShowNearbyTabAction extends LambdaBase implements ZeroArgFunction {
    public final TripsObserver observer;

    @Override
    public Object invoke() {
        selectNearbyPage();
        return Unit.INSTANCE;
    }

    public final void selectNearbyPage() {
        ViewPager viewPager = (com.mivitra.lib.ui.ViewPager)this.observer.fragment.findCachedView(R.id.pager);
        Intrinsics.checkNotNullExpressionValue(viewPager,"pager");
        viewPager.setCurrentItem(1);
    }

    public ShowNearbyTabAction(TripsObserver owner) {
        super(0);
        this.observer = owner;
    }
}
