/*
 * Collects Resettable items and resets the ready ones whenever a RecyclerView touch gesture ends
 * or the selection changes. Neither listener does anything until the caller attaches it: the touch
 * listener to the RecyclerView and the observer to a SelectionTracker. Both listeners funnel into
 * resetAll, so they share the same list of items.
 */
package unnamed;

import androidx.recyclerview.selection.SelectionTracker;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class ResetGroup<K> {
    public final List<Resettable> resettables = new ArrayList<>();

    public final RecyclerView.OnItemTouchListener scrollListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            // Reacts when the finger lifts but returns false, so the RecyclerView still handles
            // the event and scrolling is not blocked.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP)
                resetAll();
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean param1Boolean) {
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        }
    };

    public final SelectionTracker.SelectionObserver<K> selectionListener = new SelectionTracker.SelectionObserver<K>() {
        @Override
        public void onSelectionChanged() {
            resetAll();
        }
    };

    public void addResettable(Resettable paramResettable) {
        this.resettables.add(paramResettable);
    }

    public void resetAll() {
        for (Resettable resettable : this.resettables) {
            // Items that are not ready are skipped rather than reset; items run in the order they
            // were added, duplicates included.
            if (resettable.isReady())
                resettable.reset();
        }
    }

    public RecyclerView.OnItemTouchListener getScrollListener() {
        return this.scrollListener;
    }

    public SelectionTracker.SelectionObserver<K> getSelectionListener() {
        return this.selectionListener;
    }
}
