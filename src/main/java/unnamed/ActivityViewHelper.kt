package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Makes a touch on view, or on any of its descendants that is not a text field, hide the soft
 * keyboard of activity. The work is done on construction.
 */
class ActivityViewHelper(private val activity: Activity, view: View) {

    init {
        install(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun install(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                hideKeyboard()
                false
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) install(view.getChildAt(i))
        }
    }

    private fun hideKeyboard() {
        val focused = activity.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        manager.hideSoftInputFromWindow(focused.windowToken, 0)
    }
}
