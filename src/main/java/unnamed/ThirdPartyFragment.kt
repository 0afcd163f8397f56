package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mivitra.applecabs.driver.R
import javax.inject.Inject

/**
 * Shows a third-party payment page (top-up or 3D Secure). When the page sends the browser to
 * another site (the payment's return address), that address is handed back to the caller as the
 * "new3rdUrl" extra with RESULT_OK, and the screen closes.
 */
class ThirdPartyFragment @Inject constructor() : AppFragment<ThirdPartyViewModel>() {

    @JvmField
    @Inject
    var thirdPartyUrl: TopUpResponse.ThirdPartyUrl? = null

    override val layoutResId: Int get() = R.layout.third_party_frag

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = thirdPartyUrl?.url ?: return
        val host = Uri.parse(url).host
        val webView = view.findViewById<WebView>(R.id.wvThirdParty)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, newUrl: String): Boolean {
                if (Uri.parse(newUrl).host == host) return false
                activity?.setResult(Activity.RESULT_OK, Intent().putExtra("new3rdUrl", newUrl))
                activity?.finish()
                return true
            }
        }
        webView.loadUrl(url)
    }
}
