package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a header above the first row of each group of a ViewHolderAdapter (rows sharing a header
 * id), and keeps the header of the top group pinned while its rows scroll under it. Header views
 * are cached by header id; invalidateHeaders drops them after the data changed.
 */
class HeaderDecoration(private val adapter: ViewHolderAdapter<RecyclerView.ViewHolder>) : RecyclerView.ItemDecoration() {

    private val headerCache = HashMap<Long, RecyclerView.ViewHolder>()

    fun invalidateHeaders() {
        headerCache.clear()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && position < adapter.getCount() && startsGroup(position)) {
            outRect.top = getHeader(parent, position).itemView.height
        } else {
            outRect.top = 0
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.childCount
        var previousHeaderId = RecyclerView.NO_ID
        for (layoutPos in 0 until count) {
            val child = parent.getChildAt(layoutPos)
            val adapterPos = parent.getChildAdapterPosition(child)
            if (adapterPos == RecyclerView.NO_POSITION || adapterPos >= adapter.getCount()) continue
            val headerId = adapter.getHeaderId(adapterPos)
            if (headerId == RecyclerView.NO_ID || headerId == previousHeaderId) continue
            // The first visible row draws its group's header even when the group started above,
            // which pins it at the top.
            if (layoutPos == 0 || startsGroup(adapterPos)) {
                previousHeaderId = headerId
                val header = getHeader(parent, adapterPos).itemView
                canvas.save()
                val left = child.left.toFloat()
                val top = headerTop(parent, child, header, adapterPos, layoutPos).toFloat()
                canvas.translate(left, top)
                header.translationX = left
                header.translationY = top
                header.draw(canvas)
                canvas.restore()
            }
        }
    }

    private fun startsGroup(position: Int): Boolean {
        val headerId = adapter.getHeaderId(position)
        if (headerId == RecyclerView.NO_ID) return false
        return position == 0 || adapter.getHeaderId(position - 1) != headerId
    }

    private fun getHeader(parent: RecyclerView, position: Int): RecyclerView.ViewHolder {
        val key = adapter.getHeaderId(position)
        headerCache[key]?.let { return it }
        val holder = adapter.createHeaderHolder(parent)
        val header = holder.itemView
        adapter.bindHeader(holder, position)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val lp = header.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, lp.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, lp.height)
        header.measure(childWidth, childHeight)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        headerCache[key] = holder
        return holder
    }

    private fun headerTop(parent: RecyclerView, child: View, header: View, adapterPos: Int, layoutPos: Int): Int {
        val headerHeight = header.height
        var top = child.y.toInt() - headerHeight
        if (layoutPos == 0) {
            // The pinned header is pushed up by the next group's header as it arrives.
            val currentId = adapter.getHeaderId(adapterPos)
            for (i in 1 until parent.childCount) {
                val next = parent.getChildAt(i)
                val nextPos = parent.getChildAdapterPosition(next)
                if (nextPos == RecyclerView.NO_POSITION || nextPos >= adapter.getCount()) continue
                if (adapter.getHeaderId(nextPos) != currentId) {
                    val nextHeader = getHeader(parent, nextPos).itemView
                    val offset = next.y.toInt() - (headerHeight + nextHeader.height)
                    if (offset < 0) return offset
                    break
                }
            }
            top = maxOf(0, top)
        }
        return top
    }
}
