package com.mivitra.lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ViewPager whose swiping can be turned off.
 * When allowSwipe = false, touch events are left to the child views.
 * While swiping is allowed, ListView pages are sized to fit all of their items.
 */
public final class ViewPager extends androidx.viewpager.widget.ViewPager {
  public boolean allowSwipe = true;
  
  
  public final boolean getAllowSwipe() {
    return this.allowSwipe;
  }
  
  public final void setAllowSwipe(boolean allowSwipe) {
    this.allowSwipe = allowSwipe;
  }

  public ViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return allowSwipe && super.onInterceptTouchEvent(ev);
  }
  
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return allowSwipe && super.onTouchEvent(ev);
  }
  
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (!allowSwipe) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    
    int maxChildHeight = 0;
    int widthMeasureSpecCustom;
    View listItem;
    // Only direct ListView children with an adapter count toward the pager height. Other pages
    // keep their own size.
    for(int i = 0; i < getChildCount(); ++i) {
      View child = getChildAt(i);
      if (child instanceof ListView) {
        ListView childLv = (ListView)child;
        ListAdapter listAdapter = childLv.getAdapter();
        if (listAdapter == null) continue;
        // Items are measured at the width available to the list inside the pager.
        widthMeasureSpecCustom = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - childLv.getPaddingLeft() - childLv.getPaddingRight()), MeasureSpec.EXACTLY);
        int totalHeight = 0;
        listItem = null;
        for(int position = 0; position < listAdapter.getCount(); ++position) {
          // The previous item view is passed back as convertView, so the adapter may reuse one
          // view for every position.
          listItem = listAdapter.getView(position, listItem, (ViewGroup)child);
          
          listItem.measure(widthMeasureSpecCustom, View.MeasureSpec.UNSPECIFIED);
          totalHeight += listItem.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // The height covers items plus the dividers between them. For example, 3 items of 40 px
        // with a 2 px divider give 2 × 2 + 120 = 124.
        lp.height = childLv.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1) + totalHeight;
        child.setLayoutParams(lp);
        // The pager height uses the same height with dividers, which is 124 px in that example.
        if (lp.height > maxChildHeight) maxChildHeight = lp.height;
      }
    }
    
    // With no measured list items the given spec stands. Otherwise the pager is forced to exactly
    // the tallest list.
    heightMeasureSpec = maxChildHeight == 0 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
