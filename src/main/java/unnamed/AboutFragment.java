/*
 * Shows an About screen in one of two modes: a JavaScript-enabled WebView loading a configured
 * page, or a scroll container of HTML-formatted contact text with version, email, phone, website
 * and terms links. onViewCreated registers two LiveData observers that drive the choice. A whole
 * about-setting goes through loadDriverContent, and a driver-terms value goes through
 * applyContent, which picks the web page, custom contacts or default resource contacts. Every view
 * lookup goes through getCachedView, whose map is cleared in onDestroyView. Each mode toggles
 * visibility on the same views, so whichever method runs last decides what is shown.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.ralvalix.driver.Header;
import com.mivitra.applecabs.driver.R;
import com.mivitra.lib.ui.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.text.StringsKt;
import androidx.lifecycle.Observer;

public final class AboutFragment extends AppFragment<AboutViewModel> {

    /**
     * Map from layout view ID to the View found for it, created lazily by getCachedView and
     * emptied by clearViewCache. A null field only means nothing has been looked up yet.
     */
    public HashMap views;

    @Inject
    public AboutFragment() {
    }

    /**
     * Passes each about-setting emission to loadDriverContent only when a presenter exists and its
     * version text is non-null. Otherwise the emission is dropped and the screen is left as it
     * was.
     */
    static final class AboutSettingObserver implements Observer<CurrencySettings.AboutSetting> {
        final AboutFragment fragment;

        AboutSettingObserver(AboutFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onChanged(final CurrencySettings.AboutSetting aboutSetting) {
            AboutViewModel presenter = this.fragment.getPresenter();
            final String version = presenter != null ? presenter.getVersionText() : null;
            if (version != null) {
                handleDriverUpdate(this.fragment, aboutSetting, version);
            }

        }
    }

    /**
     * Passes every driver-terms emission, null included, to applyContent, where null selects the
     * default contact text.
     */
    static final class DriverTermsObserver implements Observer<CurrencySettings.AboutSetting.DriverTerms> {
        final AboutFragment fragment;

        DriverTermsObserver(AboutFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onChanged(final CurrencySettings.AboutSetting.DriverTerms termPolicy) {
            handleContentUpdate(this.fragment, termPolicy);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void loadWebPage(final String version, final String url) {
        final FragmentActivity act = this.getActivity();
        if (act != null) {
            final WebView webView = (WebView) this.getCachedView(R.id.wvAbout);
            Intrinsics.checkNotNullExpressionValue(webView, "wvAbout");
            UiUtils.makeVisible(webView);
            ScrollView container = (ScrollView) this.getCachedView(R.id.scContainerAbout);
            Intrinsics.checkNotNullExpressionValue(container, "scContainerAbout");
            UiUtils.gone(container);
            android.widget.TextView webSite = (TextView) this.getCachedView(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(webSite, "tvWebSite");
            UiUtils.gone(webSite);
            WebView aboutView = (WebView) this.getCachedView(R.id.wvAbout);
            Intrinsics.checkNotNull(aboutView);
            WebViewClient client = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(url, "url");
                    // Each page load that reports a finish calls UiUtils.dismissDialog.
                    UiUtils.dismissDialog();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Intrinsics.checkNotNullParameter(url, "url");
                    String phonePrefix = "tel:";
                    Intent intent;
                    // The prefix test is case-sensitive. A tel: link opens the dialer with the
                    // full URL, and if starting it throws, a toast is shown instead. Returning
                    // true keeps the WebView from loading the link itself.
                    if (StringsKt.startsWith(url, phonePrefix, false)) {
                        try {
                            intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                            AboutFragment.this.startActivity(intent);
                        } catch (Throwable ex) {
                            UiUtils.showToastRes(act, R.string.device_not_support_call, true);
                        }

                        return true;
                    } else {
                        String mailPrefix = "mailto:";
                        if (StringsKt.startsWith(url, mailPrefix, false)) {
                            try {
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.EMAIL", new String[]{StringsKt.replace(url, "mailto:", "", false)});
                                AboutFragment.this.startActivity(Intent.createChooser(intent, (CharSequence) "Send email"));
                            } catch (Throwable ex) {

                            }

                            return true;
                        } else {
                            // Any other link gets the default WebViewClient decision.
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                }
            };
            aboutView.setWebViewClient(client);

            // The WebView is fetched again through the cache, which returns the same instance
            // while the view hierarchy is alive.
            aboutView = (WebView) this.getCachedView(R.id.wvAbout);
            Intrinsics.checkNotNull(aboutView);
            WebSettings settings = aboutView.getSettings();
            Intrinsics.checkNotNullExpressionValue(settings, "wvAbout!!.settings");
            // JavaScript stays on for every page this WebView loads, including pages reached by
            // following links.
            settings.setJavaScriptEnabled(true);

            aboutView = (WebView) this.getCachedView(R.id.wvAbout);
            Intrinsics.checkNotNull(aboutView);
            aboutView.loadUrl(version + url);

        }
    }

    /**
     * Contact mode built only from resource strings: hides the WebView, shows the container and
     * website line, then fills the version, terms and privacy links, the email and phone sentence
     * and the website link. Each is parsed from HTML and made tappable. Does nothing without an
     * activity.
     */
    public final void showDefaultContact() {
        final FragmentActivity act = this.getActivity();
        if (act != null) {
            WebView webView = (WebView) this.getCachedView(R.id.wvAbout);
            Intrinsics.checkNotNullExpressionValue(webView, "wvAbout");
            UiUtils.gone(webView);
            ScrollView container = (ScrollView) this.getCachedView(R.id.scContainerAbout);
            Intrinsics.checkNotNullExpressionValue(container, "scContainerAbout");
            UiUtils.makeVisible(container);
            android.widget.TextView webSite = (TextView) this.getCachedView(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(webSite, "tvWebSite");
            UiUtils.makeVisible(webSite);
            final String version = this.getString(R.string.app_version);
            Intrinsics.checkNotNullExpressionValue(version, "getString(R.string.app_version)");
            // The version line is the app_version label followed by a fixed build string.
            String text = version + " 4.6.4700 (R42209)";
            android.widget.TextView versionView = (TextView) this.getCachedView(R.id.tvVersion);
            Intrinsics.checkNotNullExpressionValue(versionView, "tvVersion");
            versionView.setText(text);
            // The link color is resolved once, and the templates receive it as the decimal text
            // that String.valueOf gives for the color int.
            int textColor = ContextCompat.getColor(act, R.color.link_color);
            String emailSupport = this.getString(R.string.email_support);
            Intrinsics.checkNotNullExpressionValue(emailSupport, "getString(R.string.email_support)");
            String phoneSupport = this.getString(R.string.phone_support);
            Intrinsics.checkNotNullExpressionValue(phoneSupport, "getString(R.string.phone_support)");
            String appWebSite = this.getString(R.string.app_website);
            Intrinsics.checkNotNullExpressionValue(appWebSite, "getString(R.string.app_website)");
            // The address fills two separate format slots of the template.
            String emailText = this.getString(R.string.app_email_support, String.valueOf(textColor), emailSupport, emailSupport);
            Intrinsics.checkNotNullExpressionValue(emailText, "getString(R.string.app_e\u2026ailSupport, emailSupport)");
            // Spaces are stripped from the phone number used in the link target
            String phoneText = this.getString(R.string.phone_number_support,
                    String.valueOf(textColor),
                    StringsKt.replace(phoneSupport, " ", "", false), phoneSupport);
            Intrinsics.checkNotNullExpressionValue(phoneText, "getString(\n            R\u2026   phoneSupport\n        )");
            android.widget.TextView textView = (TextView) this.getCachedView(R.id.tvReadTerm);
            Intrinsics.checkNotNullExpressionValue(textView, "tvReadTerm");
            // The terms and privacy link targets are custom-scheme strings ending in ':', not web
            // URLs.
            String[] events = new String[]{"com.mivitra.applecabs.driver.terms:",
                    "com.mivitra.applecabs.driver.privacy:"};
            String appendText = this.getString(R.string.to_get_more_info,
                    events[0], events[1]);
            textView.setText(HtmlCompat.fromHtml(appendText, 63));
            textView = (TextView) this.getCachedView(R.id.tvReadTerm);
            Intrinsics.checkNotNullExpressionValue(textView, "tvReadTerm");
            // Without LinkMovementMethod, the spans parsed from HTML would show but not respond to
            // taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // An empty phone_support string picks the email-only sentence. Any non-empty value
            // picks the sentence naming both email and phone.
            if (phoneSupport.length() == 0) {
                textView = (TextView) this.getCachedView(R.id.tvIfYou);
                Intrinsics.checkNotNullExpressionValue(textView, "tvIfYou");
                String beginText = this.getString(R.string.text_if_you, emailText);
                textView.setText(HtmlCompat.fromHtml(beginText, 63));
            } else {
                textView = (TextView) this.getCachedView(R.id.tvIfYou);
                Intrinsics.checkNotNullExpressionValue(textView, "tvIfYou");
                String beginText = this.getString(R.string.text_if_you_or, emailText, phoneText);
                textView.setText(HtmlCompat.fromHtml(beginText, 63));
            }

            textView = (TextView) this.getCachedView(R.id.tvIfYou);
            Intrinsics.checkNotNullExpressionValue(textView, "tvIfYou");
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView = (TextView) this.getCachedView(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(textView, "tvWebSite");
            // The site string fills two format slots of the website template.
            appendText = this.getString(R.string.website, appWebSite, appWebSite);
            textView.setText(HtmlCompat.fromHtml(appendText, 63));
            textView = (TextView) this.getCachedView(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(textView, "tvWebSite");
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Builds the same layout as showDefaultContact, but the email, site and phone numbers come
     * from the arguments. A null or empty phone list gives the email-only sentence.
     */
    public final void showCustomContact(final String email, final String site, final ArrayList<String> phone) {
        final FragmentActivity act = this.getActivity();
        if (act != null) {
            WebView webView = (WebView) this.getCachedView(R.id.wvAbout);
            Intrinsics.checkNotNullExpressionValue(webView, "wvAbout");
            UiUtils.gone(webView);
            ScrollView container = (ScrollView) this.getCachedView(R.id.scContainerAbout);
            Intrinsics.checkNotNullExpressionValue(container, "scContainerAbout");
            UiUtils.makeVisible(container);
            android.widget.TextView webSite = (TextView) this.getCachedView(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(webSite, "tvWebSite");
            UiUtils.makeVisible(webSite);
            final String version = this.getString(R.string.app_version);
            Intrinsics.checkNotNullExpressionValue(version, "getString(R.string.app_version)");
            String text = version + " 4.6.4700 (R42209)";
            android.widget.TextView versionView = (TextView) this.getCachedView(R.id.tvVersion);
            Intrinsics.checkNotNullExpressionValue(versionView, "tvVersion");
            versionView.setText(text);
            int textColor = ContextCompat.getColor(act, R.color.link_color);
            String emailText = this.getString(R.string.app_email_support,
                    String.valueOf(textColor), email, email);
            Intrinsics.checkNotNullExpressionValue(emailText, "getString(R.string.app_e\u2026ailSupport, emailSupport)");
            StringBuilder phoneText = new StringBuilder();
            if (phone != null && !phone.isEmpty()) {
                // size is the last index, so the separator goes only between entries. For
                // ["111","222"] the text is link(111) + "; " + link(222), with nothing after the
                // last. Unlike the default path, spaces are kept in the link target.
                int size = phone.size() - 1;
                for (IndexedValue indexed : CollectionsKt.withIndex(phone)) {
                    int index = indexed.getIndex();
                    String phoneSupport = (String) indexed.getValue();
                    phoneText.append(this.getString(R.string.phone_number_support, String.valueOf(textColor), phoneSupport, phoneSupport));
                    if (index < size) {
                        phoneText.append("; ");
                    }
                }
            }

            android.widget.TextView textView = (TextView) this.getCachedView(R.id.tvReadTerm);
            Intrinsics.checkNotNullExpressionValue(textView, "tvReadTerm");
            String[] string = new String[]{"com.mivitra.applecabs.driver.terms:", "com.mivitra.applecabs.driver.privacy:"};
            String racc = this.getString(R.string.to_get_more_info, string[0], string[1]);
            textView.setText(HtmlCompat.fromHtml(racc, 63));
            textView = (TextView) this.getCachedView(R.id.tvReadTerm);
            Intrinsics.checkNotNullExpressionValue(textView, "tvReadTerm");
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // Zero length here means the phone list was null or empty.
            if (phoneText.length() == 0) {
                textView = (TextView) this.getCachedView(R.id.tvIfYou);
                Intrinsics.checkNotNullExpressionValue(textView, "tvIfYou");
                racc = this.getString(R.string.text_if_you, emailText);
                textView.setText(HtmlCompat.fromHtml(racc, 63));
            } else {
                textView = (TextView) this.getCachedView(R.id.tvIfYou);
                Intrinsics.checkNotNullExpressionValue(textView, "tvIfYou");
                racc = this.getString(R.string.text_if_you_or, emailText, phoneText.toString());
                textView.setText(HtmlCompat.fromHtml(racc, 63));
            }

            textView = (TextView) this.getCachedView(R.id.tvIfYou);
            Intrinsics.checkNotNullExpressionValue(textView, "tvIfYou");
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView = (TextView) this.getCachedView(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(textView, "tvWebSite");
            racc = this.getString(R.string.website, site, site);
            textView.setText(HtmlCompat.fromHtml(racc, 63));
            textView = (TextView) this.getCachedView(R.id.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(textView, "tvWebSite");
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Handles a full about-setting. When its driver terms exist and are not flagged as default
     * content, their URL is loaded prefixed by version. A null setting, null terms or the
     * default-content flag shows the resource contacts.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void loadDriverContent(CurrencySettings.AboutSetting setting, String version) {

        if (setting != null) {
            CurrencySettings.AboutSetting.DriverTerms driver = setting.getDriver();
            if (driver != null && !driver.isDefaultContent()) {
                String url;
                // getDriver is called a second time here; the non-null check above applied to the
                // earlier result.
                CurrencySettings.AboutSetting.DriverTerms driver2 = setting.getDriver();
                if (driver2 != null) {
                    String driverUrl = driver2.getUrl();
                    url = driverUrl;
                } else {
                    url = null;
                }

                this.loadWebPage(version, url);
                return;
            }
        }

        this.showDefaultContact();
    }

    /**
     * Chooses a mode from getContentFrom. "html" loads the HTML URL prefixed by the presenter's
     * version text. "customized" shows the terms' email and site, plus phones only when
     * enablePhone is true. Null terms, a null value or any other string show the resource
     * contacts.
     */
    public final void applyContent(CurrencySettings.AboutSetting.DriverTerms driver) {

        if (driver == null) {
            this.showDefaultContact();
            return;
        }

        String contentFrom = driver.getContentFrom();
        if (contentFrom != null) {
            // A branch runs only when the hash matches its constant and equals confirms the
            // string. Any other value falls through to the default contacts below.
            int hash = contentFrom.hashCode();
            if (hash != -1581056895) {
                if (hash == 3213227 && contentFrom.equals("html")) {
                    AboutViewModel presenter = this.getPresenter();
                    // With no presenter at this point, checkNotNull throws instead of skipping the
                    // page.
                    Intrinsics.checkNotNull(presenter);
                    this.loadWebPage(presenter.getVersionText(), driver.getHtmlUrl());
                    return;
                }
            } else if (contentFrom.equals("customized")) {
                TextView webSite = (TextView) this.getCachedView(R.id.tvWebSite);
                Intrinsics.checkNotNullExpressionValue(webSite, "tvWebSite");
                UiUtils.makeVisible(webSite);
                ScrollView container = (ScrollView) this.getCachedView(R.id.scContainerAbout);
                Intrinsics.checkNotNullExpressionValue(container, "scContainerAbout");
                UiUtils.makeVisible(container);
                String email = driver.getEmail();
                String site = driver.getSite();
                // With phones disabled, null is passed, so showCustomContact builds the email-only
                // sentence.
                ArrayList<String> phone = driver.getEnablePhone() ? driver.getPhone() : null;
                this.showCustomContact(email, site, phone);
                return;
            }
        }

        // The fall-through path reveals the website line and container before filling them with
        // resource contacts.
        TextView webSite = (TextView) this.getCachedView(R.id.tvWebSite);
        Intrinsics.checkNotNullExpressionValue(webSite, "tvWebSite");
        UiUtils.makeVisible(webSite);
        ScrollView container = (ScrollView) this.getCachedView(R.id.scContainerAbout);
        Intrinsics.checkNotNullExpressionValue(container, "scContainerAbout");
        UiUtils.makeVisible(container);
        this.showDefaultContact();
    }

    /**
     * While the WebView is visible (0 is View.VISIBLE) and has history, a back press navigates the
     * page one step back and returns true to mark the event consumed. Otherwise it returns false.
     */
    @Override
    public boolean allowsBackNavigation() {

        WebView webView = (WebView) this.getCachedView(R.id.wvAbout);
        Intrinsics.checkNotNullExpressionValue(webView, "wvAbout");
        if (webView.getVisibility() == 0 && ((WebView) this.getCachedView(R.id.wvAbout)).canGoBack()) {
            ((WebView) this.getCachedView(R.id.wvAbout)).goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets up the header and subscribes both observers with the fragment as lifecycle owner. Each
     * subscription is skipped when there is no presenter or its live data is null.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.setHasOptionsMenu(true);
        Header header = (Header) this.getCachedView(R.id.header);
        Intrinsics.checkNotNullExpressionValue(header, "header");
        this.setHeader(header);

        AboutViewModel presenter = this.getPresenter();
        SingleLiveEvent<CurrencySettings.AboutSetting.DriverTerms> driverLiveData;
        if (presenter != null && (driverLiveData = presenter.getDriverLiveData()) != null) {
            Observer<CurrencySettings.AboutSetting.DriverTerms> observer = new DriverTermsObserver(this);
            driverLiveData.observe(this, observer);
        }
        AboutViewModel presenter1 = this.getPresenter();
        SingleLiveEvent<CurrencySettings.AboutSetting> settingLiveData;
        if (presenter1 != null && (settingLiveData = presenter1.getSettingLiveData()) != null) {
            Observer<CurrencySettings.AboutSetting> observer1 = new AboutSettingObserver(this);
            settingLiveData.observe(this, observer1);
        }

    }

    @Override
    public void clearViewCache() {
        // Only the entries are removed; the map itself is kept for reuse.
        if (this.views != null) {
            this.views.clear();
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.about_frag;
    }

    /**
     * Returns the view with the given ID, caching the lookup.
     */
    public View getCachedView(final int viewId) {
        // The map is created on first use.
        if (this.views == null) {
            this.views = new HashMap();
        }

        View cached = (View) this.views.get(viewId);
        // With no fragment view, null is returned and nothing is cached, so a later call can still
        // find the view. An ID that is not found caches null, which reads as a miss and is looked
        // up again next time.
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            cached = root.findViewById(viewId);
            this.views.put(viewId, cached);
        }
        return cached;
    }

    /**
     * Static bridge that DriverTermsObserver calls; it only forwards to applyContent.
     */
    public static final void handleContentUpdate(AboutFragment fragment, CurrencySettings.AboutSetting.DriverTerms termPolicy) {
        fragment.applyContent(termPolicy);
    }

    /**
     * Static bridge that AboutSettingObserver calls; it only forwards to loadDriverContent.
     */
    public static final void handleDriverUpdate(AboutFragment fragment, CurrencySettings.AboutSetting aboutSetting, String version) {
        fragment.loadDriverContent(aboutSetting, version);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the map drops references to the destroyed views, so lookups after the next
        // onViewCreated find views in the new hierarchy.
        this.clearViewCache();
    }
}
