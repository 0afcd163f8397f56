package unnamed

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Dialog helpers shared by the screens, plus small JSON helpers. At most one dialog opened through
 * showDialog or showProgress is tracked at a time; dismiss closes it.
 */
object JsonUtils {

    private var dialog: Dialog? = null
    /** The screen the tracked dialog shows on. */
    private var dialogScreen: FragmentActivity? = null

    @JvmStatic
    fun createBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)

    /** Closes the tracked dialog, then shows the one built by builder and tracks it. */
    @JvmStatic
    fun showDialog(activity: FragmentActivity, builder: AlertDialog.Builder): AlertDialog? {
        dismiss()
        if (activity.isFinishing) return null
        return builder.show().also { dialog = it; dialogScreen = activity }
    }

    /** Shows a non-cancelable spinner; a spinner already on this screen is kept (one left on an earlier screen is not). */
    @JvmStatic
    fun showProgress(activity: FragmentActivity) {
        val current = dialog
        if (current != null && current.isShowing && current.findViewById<View>(android.R.id.progress) != null && dialogScreen === activity) return
        val progress = ProgressBar(activity).apply { id = android.R.id.progress }
        showDialog(activity, createBuilder(activity).setView(progress).setCancelable(false))
            ?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /** Closes the tracked dialog only when it is the spinner, so a message shown since stays up. */
    @JvmStatic
    fun dismissProgress() {
        if (dialog?.findViewById<View>(android.R.id.progress) != null) dismiss()
    }

    @JvmStatic
    fun dismiss() {
        val current = dialog
        dialog = null
        dialogScreen = null
        try {
            if (current != null && current.isShowing) current.dismiss()
        } catch (ignored: Throwable) {
            // the window of a destroyed activity may already be gone
        }
    }

    @JvmStatic
    fun createBottomSheetDialog(context: Context): BottomSheetDialog = BottomSheetDialog(context)

    /** Shows drawableRes at the end of the text and runs onClick when the view is tapped. */
    @JvmStatic
    fun setDrawableClick(view: View, drawableRes: Int, onClick: () -> Unit) {
        (view as? TextView)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableRes, 0)
        view.setOnClickListener { onClick() }
    }

    /** JSONObject or JSONArray for JSON text, otherwise the text itself (null stays null). */
    @JvmStatic
    fun parse(data: String?): Any? {
        if (data == null) return null
        return try {
            JSONTokener(data).nextValue()
        } catch (e: Exception) {
            data
        }
    }

    /** Escapes text for use inside a JSON string literal, without the surrounding quotes. */
    @JvmStatic
    fun escape(text: String?): String {
        val quoted = JSONObject.quote(text ?: "")
        return quoted.substring(1, quoted.length - 1)
    }
}
