/*
 * Watches a URL and, once it is non-empty, makes the fragment's item-value image open that URL in
 * a Custom Tab when clicked.
 */
package unnamed

import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.ImageView
import androidx.lifecycle.Observer

class UrlObserver(val outer: BookDetailFragment) : Observer<String> {
    override fun onChanged(url: String?) {
        // A null or empty URL leaves the image's click handling unchanged, and requireView throws
        // if the fragment has no view.
        if (!url.isNullOrEmpty()) {
            val view = outer.requireView().findViewById<ImageView>(R.id.imvDetailItemValue)
            UiUtils.addOnClick(view, OpenUrlClick(this, url))
        }
    }
}
