package unnamed

import android.text.InputFilter
import android.text.Spanned

/**
 * The input filter of com.mivitra.lib.ui.EditText (not used on email fields): drops emoji and other
 * pictographic characters (surrogate pairs and symbol characters) from typed or pasted text.
 */
class InputFilterImpl : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var changed = false
        for (i in start until end) {
            val c = source[i]
            val type = Character.getType(c)
            if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) changed = true else kept.append(c)
        }
        // null keeps the source as typed
        return if (changed) kept else null
    }
}
