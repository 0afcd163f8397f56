/*
 * RecyclerView item-touch listener that never intercepts and ignores every callback, so touches
 * follow the view's normal dispatch unchanged.
 */
package unnamed;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class NoOpOnItemTouchListener implements RecyclerView.OnItemTouchListener {
      @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
      @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) { return false; }
      @Override public void onTouchEvent(RecyclerView rv, MotionEvent ev) { }
}
