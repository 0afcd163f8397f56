package unnamed

import android.net.Uri
import android.view.View

class OpenUrlClick(private val observer: UrlObserver, private val url: String) : (View) -> Unit {
    override fun invoke(it: View) {
        // Any exception while opening the URL is swallowed, so clicks never crash.
        runCatching {
            val builder = q3.a().apply {
                b(false)
            }
            builder.a()
                    .a(observer.outer.activity, Uri.parse(url))
        }
    }
}
