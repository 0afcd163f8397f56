/*
 * Mutable cursor over adapter positions for one RecyclerView layout pass. hasMore checks that
 * currentPosition lies inside the state's item count, and next fetches that position's view from
 * the recycler, then steps by itemDirection. The remaining fields are plain counters and flags
 * that this class only stores and prints.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutState {
    public int available, currentPosition, itemDirection, layoutDirection, startLine = 0, endLine = 0;

    public boolean stopInFocusable, infinite, recycle = true;

    public boolean hasMore(RecyclerView.State state) {
        return currentPosition >= 0 && currentPosition < state.getItemCount();
    }

    public View next(RecyclerView.Recycler recycler) {
        View view = recycler.getViewForPosition(currentPosition);
        // The step comes after the fetch. Starting at 4 with itemDirection -1, calls return the
        // views for 4, 3, 2, 1 and 0, and then hasMore fails at -1.
        currentPosition += itemDirection;
        return view;
    }

    @Override
    public String toString() {
        return "LayoutState{" +
                "mAvailable=" + available +
                ", mCurrentPosition=" + currentPosition +
                ", mItemDirection=" + itemDirection +
                ", mLayoutDirection=" + layoutDirection +
                ", mStartLine=" + startLine +
                ", mEndLine=" + endLine +
                '}';
    }
}
