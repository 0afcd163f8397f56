/*
 * Click handler that opens its URL in a Custom Tab with no title shown, launched from the activity
 * of the observer's fragment.
 */
package unnamed

import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent

class OpenUrlClick(private val observer: UrlObserver, private val url: String) : (View) -> Unit {
    override fun invoke(it: View) {
        // runCatching discards any exception, such as requireActivity throwing when the fragment
        // is detached.
        runCatching {
            val builder = CustomTabsIntent.Builder().apply {
                setShowTitle(false)
            }
            builder.build()
                    .launchUrl(observer.outer.requireActivity(), Uri.parse(url))
        }
    }
}
