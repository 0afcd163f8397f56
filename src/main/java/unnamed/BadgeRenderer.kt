/*
 * Shows, binds and hides a badge made from a RelativeLayout that holds a badge_text_view TextView,
 * and fills it from a BadgeItem. bindBadge sets the colored oval background and the text at once.
 * showBadge only sets the text and grows the view from zero scale. animateHide shrinks the view to
 * zero scale, and its listener then calls gone() once the 200 ms animation ends.
 */
package unnamed

import com.mivitra.applecabs.driver.R
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter

object BadgeRenderer {

    /**
     * isShort chooses badgeText over fullBadgeText; the background is left unchanged here, so it
     * comes from bindBadge or createBadgeBackground.
     */
    fun showBadge(view: RelativeLayout, badgeItem: BadgeItem, isShort: Boolean) {
        view.makeVisible()

        val text = view.findViewById<View>(R.id.badge_text_view) as TextView
        if (isShort) {
            text.text = badgeItem.badgeText
        } else {
            text.text = badgeItem.fullBadgeText
        }

        // Both scales are forced to 0 first so the animation always grows the badge from nothing
        // to full size, even if animateHide left it shrunk.
        view.scaleX = 0f
        view.scaleY = 0f
        ViewCompat.animate(view)
            .setDuration(200L)
            .scaleX(1f)
            .scaleY(1f)
            .setListener(BadgeShowListener())
            .start()
    }

    fun createBadgeBackground(color: Int): ShapeDrawable {
        val badgeBackground = ShapeDrawable(OvalShape())
        // 10 by 10 is only the intrinsic size; the layout can still stretch the oval.
        badgeBackground.intrinsicWidth = 10
        badgeBackground.intrinsicHeight = 10
        badgeBackground.paint.color = color
        return badgeBackground
    }

    fun bindBadge(view: RelativeLayout, badgeItem: BadgeItem, isShort: Boolean) {

        view.makeVisible()

        view.background = createBadgeBackground(badgeItem.badgeColor)

        val text = view.findViewById<View>(R.id.badge_text_view) as TextView
        if (isShort) {
            text.text = badgeItem.badgeText
        } else {
            text.text = badgeItem.fullBadgeText
        }
    }

    fun animateHide(view: View) {

        ViewCompat.animate(view)
            .setDuration(200L)
            .scaleX(0f)
            .scaleY(0f)
            .setListener(BadgeHideListener())
            .start()
    }

    private class BadgeHideListener : ViewPropertyAnimatorListenerAdapter() {
        override fun onAnimationEnd(view: View?) {
            // Runs only after the shrink finishes, so the view stays on screen while it scales
            // down.
            view?.gone()
        }
    }

    private class BadgeShowListener : ViewPropertyAnimatorListenerAdapter() {
        override fun onAnimationEnd(view: View?) {
            view?.makeVisible()
        }
    }

}
