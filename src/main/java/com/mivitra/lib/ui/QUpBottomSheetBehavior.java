/*
 * Bottom sheet behaviour that can lock dragging, gate flings and turn short presses on the sheet
 * into cancelled gestures. The draggable flag gates touch interception, nested scroll start and
 * touch handling, and flingEnabled gates both nested fling callbacks. Each of these returns false
 * without asking the base class when its flag is off. onTouchEvent times each press from down to
 * up or cancel through touchDownTime.
 */
package com.mivitra.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import kotlin.jvm.internal.Intrinsics;

public final class QUpBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V>
{
  /**
   * Set on a down event and reset to 0 on up or cancel; while it is 0, an up passes the 300 ms
   * check because the difference is the whole clock value.
   */
  public long touchDownTime;
  public boolean draggable = true;
  public boolean flingEnabled = true;
  
  public QUpBottomSheetBehavior()
  {
  }
  
  public final void setDraggable(boolean draggable)
  {
    this.draggable = draggable;
  }
  
  @Override
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
  {
    Intrinsics.checkNotNullParameter(parent, "parent");
    Intrinsics.checkNotNullParameter(child, "child");
    Intrinsics.checkNotNullParameter(event, "event");
    return draggable && super.onInterceptTouchEvent(parent, child, event);
  }
  
  @Override
  public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, boolean consumed)
  {
    Intrinsics.checkNotNullParameter(coordinatorLayout, "coordinatorLayout");
    Intrinsics.checkNotNullParameter(child, "child");
    return flingEnabled && super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
  }
  
  @Override
  public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY)
  {
    Intrinsics.checkNotNullParameter(coordinatorLayout, "coordinatorLayout");
    Intrinsics.checkNotNullParameter(child, "child");
    return flingEnabled && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
  }
  
  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes, int type)
  {
    Intrinsics.checkNotNullParameter(coordinatorLayout, "coordinatorLayout");
    Intrinsics.checkNotNullParameter(child, "child");
    Intrinsics.checkNotNullParameter(directTargetChild, "directTargetChild");
    Intrinsics.checkNotNullParameter(target, "target");
    return draggable && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
  }
  
  @Override
  public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
  {
    Intrinsics.checkNotNullParameter(parent, "parent");
    Intrinsics.checkNotNullParameter(child, "child");
    Intrinsics.checkNotNullParameter(event, "event");
    // Up and cancel events are passed on as they are only when the press lasted longer than
    // 300 ms; shorter presses end with a cancel instead.
    boolean handle = true;
    // Action 0 is down, 1 is up and 3 is cancel; moves and other actions keep handle true and pass
    // through unchanged.
    switch(event.getActionMasked()) {
      case 0:
        touchDownTime = System.currentTimeMillis();
        break;
      case 3:
      case 1:
        // For example, down at 1000 ms and up at 1250 ms gives 250, so the up becomes a cancel. A
        // gap of exactly 300 also becomes a cancel, and 301 passes.
        handle = System.currentTimeMillis() - touchDownTime > 300L;
        touchDownTime = 0L;
        break;
    }
    
    if (draggable && !handle) {
      // A copy is changed and sent, so the caller's event keeps its action, and the copy is
      // recycled once the base class returns.
      MotionEvent cancel = MotionEvent.obtain(event);
      cancel.setAction(MotionEvent.ACTION_CANCEL);
      boolean result = super.onTouchEvent(parent, child, cancel);
      cancel.recycle();
      return result;
    }
    // With dragging off this returns false without passing the event on, so the sheet ignores the
    // touch.
    return draggable && handle && super.onTouchEvent(parent, child, event);
  }
  
  public QUpBottomSheetBehavior(final Context context, final AttributeSet attrs) {
    // The base class reads the layout attributes before the null checks below run.
    super(context, attrs);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(attrs, "attrs");
  }
}
