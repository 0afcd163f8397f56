/*
 * Closes the progress dialog through UiUtils.dismissDialog each time a page finishes loading, then
 * runs the default handling.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class TermsWebViewClient extends WebViewClient {
    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String str) {
        UiUtils.dismissDialog();
        super.onPageFinished(webView, str);
    }
}
