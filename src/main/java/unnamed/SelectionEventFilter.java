/*
 * Decides whether a RecyclerView touch event should be intercepted for selection. Subclasses
 * implement intercept. The item filter checks the layout manager, then pending adapter updates,
 * then whether the touched item handles the touch itself.
 */
package unnamed;

import androidx.core.util.Preconditions;

import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectionEventFilter {
    public abstract boolean intercept(MotionEvent event);

    /**
     * GridLayoutManager extends LinearLayoutManager, so the second check already covers the first.
     * Any other layout manager, or none at all, gives false.
     */
    public static boolean isLayoutSupported(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return layoutManager instanceof GridLayoutManager || layoutManager instanceof LinearLayoutManager;
    }

    public static final class ItemEventFilter extends SelectionEventFilter {
        public final RecyclerView recyclerView;
        public final TouchTracker<?> tracker;

        public ItemEventFilter(RecyclerView recyclerView, TouchTracker<?> tracker) {
            // A null argument fails here with IllegalArgumentException, rather than later inside
            // intercept.
            Preconditions.checkArgument(recyclerView != null);
            Preconditions.checkArgument(tracker != null);
            this.recyclerView = recyclerView;
            this.tracker = tracker;
        }

        // Intercepts only when the layout is supported, no adapter update is pending
        // and no item under the event handles the touch.
        @Override
        public boolean intercept(MotionEvent event) {
            if (!isLayoutSupported(this.recyclerView)) {
                return false;
            }
            if (this.recyclerView.hasPendingAdapterUpdates()) {
                return false;
            }
            TouchTracker.TouchKey<?> key = this.tracker.findKey(event);
            return key == null || !key.onTouchDown(event);
        }
    }
}
