package unnamed

import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.ImageView

class UrlObserver(val outer: BookDetailFragment) : rd<String> {
    override fun onChanged(url: String?) {
        // Null or empty URL leaves the image click unset.
        if (!url.isNullOrEmpty()) {
            val view = outer.requireView().findViewById<ImageView>(R.id.imvDetailItemValue)
            UiUtils.addOnClick(view, OpenUrlClick(this, url))
        }
    }
}
