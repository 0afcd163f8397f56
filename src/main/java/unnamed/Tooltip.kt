package unnamed

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A hint bubble shown next to an anchor view (above it with Gravity.TOP, otherwise below it). A
 * tap on the bubble closes it when dismissOnTouch or cancelable is set; cancelable also lets a tap
 * outside close it.
 */
class Tooltip private constructor(private val builder: TooltipBuilder) {

    private var popup: PopupWindow? = null

    fun show() {
        val anchor = builder.anchor ?: return
        val context = builder.context
        val content: View = if (builder.layoutId != 0) {
            LayoutInflater.from(context).inflate(builder.layoutId, null, false)
        } else {
            TextView(context)
        }
        val textView = content as? TextView ?: content.findViewById<TextView?>(android.R.id.text1)
        textView?.text = builder.text
        builder.color?.let { content.setBackgroundColor(it) }
        content.elevation = builder.elevation

        val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.isOutsideTouchable = builder.cancelable
        window.isFocusable = false
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        if (builder.dismissOnTouch || builder.cancelable) {
            content.setOnClickListener { dismiss() }
        }
        popup = window

        // Shown once the anchor is laid out, so its position and size are known.
        anchor.post {
            if (anchor.windowToken == null) return@post
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val offset = builder.offset.toInt()
            val x = (anchor.width - content.measuredWidth) / 2
            if (builder.gravity == Gravity.TOP) {
                window.showAsDropDown(anchor, x, -(anchor.height + content.measuredHeight + offset))
            } else {
                window.showAsDropDown(anchor, x, offset)
            }
        }
    }

    fun dismiss() {
        popup?.dismiss()
        popup = null
    }

    class TooltipBuilder(val context: Context) {
        var anchor: View? = null
            private set
        var text: CharSequence? = null
            private set
        var layoutId: Int = 0
            private set
        var gravity: Int = Gravity.BOTTOM
            private set
        var color: Int? = null
            private set
        var showArrow: Boolean = false
            private set
        var offset: Float = 0f
            private set
        var elevation: Float = 0f
            private set
        var cancelable: Boolean = false
            private set
        var dismissOnTouch: Boolean = false
            private set

        fun anchor(view: View?) = apply { anchor = view }
        fun text(value: CharSequence?) = apply { text = value }
        fun layout(layoutRes: Int) = apply { layoutId = layoutRes }
        fun gravity(value: Int) = apply { gravity = value }
        fun color(value: Int) = apply { color = value }
        fun backgroundColor(value: Int) = apply { color = value }
        fun arrow(value: Boolean) = apply { showArrow = value }
        fun showArrow(value: Boolean) = apply { showArrow = value }
        fun offset(value: Float) = apply { offset = value }
        fun elevation(value: Float) = apply { elevation = value }
        fun cancelable(value: Boolean) = apply { cancelable = value }
        fun dismissOnTouch(value: Boolean) = apply { dismissOnTouch = value }
        fun build() = Tooltip(this)
    }
}
