package unnamed

import android.view.MotionEvent

/**
 * Touch reports from MapContainerView to the map fragment it wraps.
 */
interface MapCallbacks {
    /** Every touch that reaches the map. */
    fun onMapTouch(motionEvent: MotionEvent)

    /** A one-finger drag was released: the camera may still glide, so its position is polled. */
    fun restartPolling()
}
