package unnamed

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * Slides a view vertically to a translation; a new slide cancels the one running on the same view.
 */
class ViewSlideAnimator private constructor() {
    private var animator: ViewPropertyAnimatorCompat? = null

    fun slideTo(view: View, translationY: Float) {
        ViewCompat.animate(view).cancel()
        animator = ViewCompat.animate(view)
            .translationY(translationY)
            .setInterpolator(LinearOutSlowInInterpolator())
            .setDuration(300L)
            .also { it.start() }
    }

    companion object {
        @JvmField
        val instance = ViewSlideAnimator()
    }
}
