/*
 * WebChromeClient subclass with no overrides, so the terms WebView keeps the stock chrome
 * handling.
 */
package unnamed;

import android.webkit.WebChromeClient;

public final class TermsWebChromeClient extends WebChromeClient {
}
