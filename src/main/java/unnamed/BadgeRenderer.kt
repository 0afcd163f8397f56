package unnamed

import com.mivitra.applecabs.driver.R
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

object BadgeRenderer {

    fun showBadge(view: RelativeLayout, badgeItem: BadgeItem, isShort: Boolean) {
        ViewUtils.show(view)

        val text = view.findViewById<View>(R.id.badge_text_view) as TextView
        if (isShort) {
            text.text = badgeItem.badgeText
        } else {
            text.text = badgeItem.fullBadgeText
        }

        // Start collapsed so the 200 ms animation grows the badge to full size.
        view.scaleX = 0f
        view.scaleY = 0f
        t9.d(view)
            .f(200L)
            .d(1f)
            .e(1f)
            .h(BadgeShowListener())
            .l()
    }

    /**
     * Oval drawn in the badge colour, with a 10 by 10 intrinsic size.
     */
    fun createBadgeBackground(color: Int): ShapeDrawable {
        val badgeBackground = ShapeDrawable(OvalShape())
        badgeBackground.intrinsicWidth = 10
        badgeBackground.intrinsicHeight = 10
        badgeBackground.paint.color = color
        return badgeBackground
    }

    /**
     * Same text choice as showBadge, but with the coloured background and no animation.
     */
    fun bindBadge(view: RelativeLayout, badgeItem: BadgeItem, isShort: Boolean) {

        ViewUtils.show(view)

        view.background = createBadgeBackground(badgeItem.badgeColor)

        val text = view.findViewById<View>(R.id.badge_text_view) as TextView
        if (isShort) {
            text.text = badgeItem.badgeText
        } else {
            text.text = badgeItem.fullBadgeText
        }
    }

    /**
     * Shrinks to zero over 200 ms; the listener then hides the view.
     */
    fun animateHide(view: View) {

        t9.d(view)
            .f(200L)
            .d(0f)
            .e(0f)
            .h(BadgeHideListener())
            .l()
    }

    private class BadgeHideListener : z9() {
        override fun b(view: View?) {
            ViewUtils.hide(view)
        }
    }

    private class BadgeShowListener : z9() {
        override fun b(view: View?) {
            ViewUtils.show(view)
        }
    }

}
