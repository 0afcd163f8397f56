package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Hides the soft keyboard when the user touches any part of view that is not a text field:
 * every non-EditText view in the tree gets a touch listener that closes the keyboard.
 */
class ActivityViewHelper(private val activity: Activity, view: View) {

    init {
        setUp(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setUp(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                hideKeyboard()
                false
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) setUp(view.getChildAt(i))
        }
    }

    private fun hideKeyboard() {
        val focused = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(focused.windowToken, 0)
    }
}
