/*
 * Draws a themed divider after every child of a RecyclerView laid out by a LinearLayoutManager.
 * getItemOffsets reserves the divider's thickness on each item's trailing side, and onDraw paints
 * the divider into that gap. The drawing routine is picked by the layout manager's orientation,
 * read again on every call.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Reads android:listDivider from the context's theme and recycles the TypedArray right after
     * taking index 0; a theme without that attribute leaves this null, and every later divider!!
     * then throws.
     */
    private val divider: Drawable? = context.obtainStyledAttributes(ATTRS).run {
        getDrawable(0).also {
            recycle()
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Vertical lists get a bottom gap equal to the divider height; horizontal lists get a
        // right gap equal to its width.
        if (getOrientation(parent) == VERTICAL_ORIENTATION) outRect.set(
            0,
            0,
            0,
            divider!!.intrinsicHeight
        )
        else outRect.set(0, 0, divider!!.intrinsicWidth, 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        // A vertical list needs a horizontal line under each child, hence drawHorizontal.
        if (getOrientation(parent) == VERTICAL_ORIENTATION) drawHorizontal(canvas, parent)
        else drawVertical(canvas, parent)
    }

    fun drawVertical(canvas: Canvas, recyclerView: RecyclerView) {
        val top = recyclerView.paddingTop
        val bottom = recyclerView.height - recyclerView.paddingBottom
        val left = recyclerView.paddingLeft
        val right = recyclerView.width - recyclerView.paddingRight
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            // The divider starts just past the child's right margin, never left of the left
            // padding, and its end is clamped to the right padding edge.
            val start = max(left, child.right + layoutParams.rightMargin)
            val intrinsicWidth = divider!!.intrinsicWidth
            val end = min(right, start + intrinsicWidth)
            divider.setBounds(start, top, end, bottom)
            divider.draw(canvas)
        }

    }

    fun drawHorizontal(canvas: Canvas, recyclerView: RecyclerView) {
        val left = recyclerView.paddingLeft
        val right = recyclerView.width - recyclerView.paddingRight
        val top = recyclerView.paddingTop
        val bottom = recyclerView.height - recyclerView.paddingBottom
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            // For example, with child.bottom 200, bottomMargin 8 and divider height 2, the bounds
            // run from 208 to 210, cut short if the bottom padding edge comes first.
            val start = max(top, child.bottom + layoutParams.bottomMargin)
            val intrinsicHeight = divider!!.intrinsicHeight
            val end = min(bottom, start + intrinsicHeight)
            divider.setBounds(left, start, right, end)
            divider.draw(canvas)
        }
    }

    fun getOrientation(recyclerView: RecyclerView): Int {
        // A layout manager that is not a LinearLayoutManager is rethrown as IllegalStateException.
        val layoutManager = try {
            recyclerView.layoutManager as LinearLayoutManager
        } catch (e: ClassCastException) {
            throw IllegalStateException("DividerDecoration can only be used with a LinearLayoutManager.", e)
        }
        return layoutManager.orientation
    }

    companion object {
        private val ATTRS = intArrayOf(android.R.attr.listDivider)
        const val VERTICAL_ORIENTATION = LinearLayoutManager.VERTICAL
    }
}
