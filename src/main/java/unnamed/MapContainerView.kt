package unnamed

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Wraps the map view and watches the touches that reach it, without consuming them: a second
 * finger starts a gesture (pinch or rotate), the release of the last finger ends it, and the
 * release of a one-finger drag asks the map to poll its camera until it settles.
 */
class MapContainerView(context: Context) : FrameLayout(context) {

    interface ContainerListener {
        /** A multi-finger gesture began. */
        fun onGestureStart(): Boolean

        /** The multi-finger gesture ended. */
        fun onGestureEnd()

        /** A touch ended that moved nothing (a tap), or the touch was cancelled. */
        fun onMapEventIgnored()
    }

    private var containerListener: ContainerListener? = null
    private var mapCallbacks: MapCallbacks? = null
    private var centerCoordinates: Point? = null
    private var inGesture = false
    private var dragged = false
    private var downX = 0f
    private var downY = 0f

    fun setContainerListener(listener: ContainerListener?) {
        containerListener = listener
    }

    fun setMapCallbacks(callbacks: MapCallbacks?) {
        mapCallbacks = callbacks
    }

    /** The screen point that stands for the map center. */
    fun setCenterCoordinates(point: Point?) {
        centerCoordinates = point
    }

    fun getCenterCoordinates(): Point? = centerCoordinates

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        mapCallbacks?.onMapTouch(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragged = false
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (!inGesture) {
                inGesture = true
                containerListener?.onGestureStart()
            }
            MotionEvent.ACTION_MOVE -> {
                val slop = android.view.ViewConfiguration.get(context).scaledTouchSlop
                if (Math.abs(ev.x - downX) > slop || Math.abs(ev.y - downY) > slop) dragged = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                when {
                    inGesture -> {
                        inGesture = false
                        containerListener?.onGestureEnd()
                    }
                    dragged && ev.actionMasked == MotionEvent.ACTION_UP -> mapCallbacks?.restartPolling()
                    else -> containerListener?.onMapEventIgnored()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
