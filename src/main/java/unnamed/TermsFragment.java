/*
 * Shows the driver terms, the privacy policy or a founder page in a WebView, or opens the sign-up
 * page in a custom tab, choosing by the scheme of the host activity's launch intent. onViewCreated
 * gives the WebView the two Terms clients, JavaScript and DOM storage, then loads a URL taken from
 * string resources or from the TermViewModel. A progress dialog is shown before loading, and
 * TermsWebViewClient dismisses it when a page finishes. When no URL is available the host activity
 * is finished. Views are looked up through a per-fragment cache that is emptied when the view is
 * destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;
import com.mivitra.applecabs.driver.R;

import java.util.HashMap;

import javax.inject.Inject;
import kotlin.jvm.internal.Intrinsics;

public final class TermsFragment extends AppFragment<TermViewModel> {
    /**
     * Maps view ids to found views; it is created lazily by findCachedView and cleared by
     * clearViewCache.
     */
    public HashMap viewCache6;
    /**
     * Set once in the constructor to the term_frag layout and handed back through getLayoutResId.
     */
    public final int layoutId;

    @Override
    public int getLayoutResId() {
        return this.layoutId;
    }

    @Inject
    public TermsFragment() {
        this.layoutId = R.layout.term_frag;
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap6 = this.viewCache6;
        if (hashMap6 != null) {
            hashMap6.clear();
        }
    }

    /**
     * Returns the cached view for id i, or otherwise looks it up under the root view and caches
     * it. A null result is stored too, but it reads as a miss, so the lookup is repeated next
     * time. Returns null without caching while the fragment has no root view.
     */
    public View findCachedView(int i) {
        if (this.viewCache6 == null) {
            this.viewCache6 = new HashMap();
        }
        View view = (View) this.viewCache6.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(i);
        this.viewCache6.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public boolean allowsBackNavigation() {
        // With page history, this steps the WebView back one page and returns true. Without
        // history it returns false.
        if (!((WebView) findCachedView(R.id.wvTerm)).canGoBack()) {
            return false;
        }
        ((WebView) findCachedView(R.id.wvTerm)).goBack();
        return true;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // With no activity nothing is set up, and with no launch intent the method returns before
        // the WebView is touched.
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent == null) {
                return;
            }
            WebView webView = (WebView) findCachedView(R.id.wvTerm);
            Intrinsics.checkNotNullExpressionValue(webView, "wvTerm");
            webView.setWebChromeClient(new TermsWebChromeClient());
            WebView webView2 = (WebView) findCachedView(R.id.wvTerm);
            Intrinsics.checkNotNullExpressionValue(webView2, "wvTerm");
            webView2.setWebViewClient(new TermsWebViewClient());
            WebView webView3 = (WebView) findCachedView(R.id.wvTerm);
            Intrinsics.checkNotNullExpressionValue(webView3, "wvTerm");
            WebSettings settings = webView3.getSettings();
            Intrinsics.checkNotNullExpressionValue(settings, "wvTerm.settings");
            settings.setJavaScriptEnabled(true);
            WebView webView4 = (WebView) findCachedView(R.id.wvTerm);
            Intrinsics.checkNotNullExpressionValue(webView4, "wvTerm");
            WebSettings settings2 = webView4.getSettings();
            Intrinsics.checkNotNullExpressionValue(settings2, "wvTerm.settings");
            settings2.setDomStorageEnabled(true);
            AppViewModel presenter = getPresenter();
            Intrinsics.checkNotNull(presenter);
            CurrencySettings.AboutSetting aboutSetting = ((TermViewModel) presenter).getAboutSetting();
            // driver stays null when the view model has no about setting, and that later selects
            // the bundled links.
            CurrencySettings.AboutSetting.DriverTerms driver = aboutSetting != null ? aboutSetting.getDriver() : null;
            String scheme = intent.getScheme();
            if (scheme != null) {
                // The scheme is matched by hash code and then by equals. A null scheme, or one
                // matching none of the three, falls through to the privacy page below.
                int hashCode = scheme.hashCode();
                if (hashCode != 339773623) {
                    if (hashCode != 490243701) {
                        if (hashCode == 1943862733 && scheme.equals("com.mivitra.applecabs.driver.terms")) {
                            String string = getString(R.string.term_of_use);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.term_of_use)");
                            setActivityTitle(string);
                            // The custom term-of-use URL is used only when contentFrom equals
                            // "customized"; otherwise the link_term string is used. areEqual
                            // tolerates null, so driver is only dereferenced after a match.
                            String url = !Intrinsics.areEqual(driver != null ? driver.getContentFrom() : null, "customized") ? getString(R.string.link_term) : driver.getTermOfUse();
                            if (!(url == null || url.length() == 0)) {
                                FragmentActivity activity2 = getActivity();
                                if (activity2 != null) {
                                    UiUtils.showProgress(activity2);
                                }
                                ((WebView) findCachedView(R.id.wvTerm)).loadUrl(url);
                                return;
                            }
                            // A null or empty URL leaves nothing to show, so the host activity is
                            // closed.
                            Activity activity3 = getActivity();
                            if (activity3 != null) {
                                activity3.finish();
                                return;
                            }
                            return;
                        }
                    } else if (scheme.equals("com.mivitra.applecabs.driver.founder")) {
                        setActivityTitle("");
                        AppViewModel presenter2 = getPresenter();
                        Intrinsics.checkNotNull(presenter2);
                        // The founder page has no resource fallback; its URL comes only from the
                        // view model.
                        String founderUrl = ((TermViewModel) presenter2).getFounderUrl();
                        if (!(founderUrl == null || founderUrl.length() == 0)) {
                            FragmentActivity activity4 = getActivity();
                            if (activity4 != null) {
                                UiUtils.showProgress(activity4);
                            }
                            ((WebView) findCachedView(R.id.wvTerm)).loadUrl(founderUrl);
                            return;
                        }
                        Activity activity5 = getActivity();
                        if (activity5 != null) {
                            activity5.finish();
                            return;
                        }
                        return;
                    }
                } else if (scheme.equals("com.mivitra.applecabs.driver.sign")) {
                    String string2 = getString(R.string.sign_up);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.sign_up)");
                    setActivityTitle(string2);
                    AppViewModel presenter3 = getPresenter();
                    Intrinsics.checkNotNull(presenter3);
                    String signUpUrl = ((TermViewModel) presenter3).getSignUpUrl();
                    if (!(signUpUrl == null || signUpUrl.length() == 0)) {
                        // Sign-up opens in a custom tab without a title rather than in the
                        // WebView. Any launch failure is swallowed, and the activity finishes
                        // afterwards in every case.
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setShowTitle(false);
                        CustomTabsIntent tabIntent = builder.build();
                        try {
                            tabIntent.launchUrl(getActivity(), Uri.parse(signUpUrl));
                        } catch (Throwable unused) {
                        }
                    }
                    Activity activity6 = getActivity();
                    if (activity6 != null) {
                        activity6.finish();
                        return;
                    }
                    return;
                }
            }
            // Default page: the privacy policy, chosen like the terms, using the customized policy
            // only when contentFrom is "customized" and link_privacy otherwise.
            String string3 = getString(R.string.privacy);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.privacy)");
            setActivityTitle(string3);
            String policy = !Intrinsics.areEqual(driver != null ? driver.getContentFrom() : null, "customized") ? getString(R.string.link_privacy) : driver.getPolicy();
            if (policy == null || policy.length() == 0) {
                Activity activity7 = getActivity();
                if (activity7 != null) {
                    activity7.finish();
                    return;
                }
                return;
            }
            // Progress is shown before loading so that TermsWebViewClient.onPageFinished has a
            // dialog to dismiss.
            FragmentActivity activity8 = getActivity();
            if (activity8 != null) {
                UiUtils.showProgress(activity8);
            }
            ((WebView) findCachedView(R.id.wvTerm)).loadUrl(policy);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache after the view is gone means a recreated view gets fresh lookups
        // instead of views from the old layout.
        clearViewCache();
    }
}
