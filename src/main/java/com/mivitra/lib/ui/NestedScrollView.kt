/*
 * Lets a NestedScrollView move itself before a child RecyclerView scrolls. It intercepts nested
 * pre-scroll and pre-fling events. It takes downward motion until it can scroll no further, and
 * upward motion once the list's first item sits at its top. All other motion goes to the default
 * handling. The target is cast to RecyclerView with a LinearLayoutManager, so any other
 * nested-scrolling child or layout manager throws ClassCastException.
 */
package com.mivitra.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NestedScrollView(context: Context, attrs: AttributeSet) : androidx.core.widget.NestedScrollView(context, attrs) {

    /**
     * Direction 1 means downward, so this is true once the given view cannot scroll further down.
     * The argument need not be this view.
     */
    fun isAtBottom(nestedScrollView: NestedScrollView): Boolean {
        if (!nestedScrollView.canScrollVertically(1)) {
            return true
        } else {
            return false
        }
    }

    /**
     * A first item scrolled partly off screen has a negative top, so this is false until the list
     * is fully back at position 0.
     */
    fun isFirstItemAtTop(recyclerView: RecyclerView): Boolean {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first == 0) {
            val bounds = layoutManager.findViewByPosition(0)
            // A null result from findViewByPosition(0) counts as not at the top.
            if (bounds != null && bounds.top == 0) {
                return true
            }
        }
        return false
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        val recyclerView = target as RecyclerView
        // && binds tighter than ||, so there are two cases: an upward fling with the list at its
        // top, or a downward fling while this view can still scroll. Returning true keeps the
        // fling from the RecyclerView.
        if (velocityY < 0 && isFirstItemAtTop(recyclerView) || velocityY > 0 && !isAtBottom(this)) {
            fling(velocityY.toInt())
            return true
        }
        return super.onNestedPreFling(target, velocityX, velocityY)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        val recyclerView = target as RecyclerView
        // this view takes the scroll until it reaches the bottom or the list is back at its top
        if (dy < 0 && isFirstItemAtTop(recyclerView) || dy > 0 && !this.isAtBottom(this)) {
            this.scrollBy(0, dy)
            // The whole dy is reported as consumed, so the RecyclerView does not scroll on this
            // pass.
            consumed[1] = dy
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed)
        }
    }
}
