/*
 * Gathers the web view operations a presenter needs, so the presenter never holds the WebView
 * itself; AbstractAuthorizedWebViewActivity's implementation posts each change to the view's
 * thread.
 */
package ru.pelraro.ui.webview;

import android.webkit.WebViewClient;

import ru.pelraro.config.WebViewEventsConfig;

/**
 * What the presenter of an authorized page does with the web view.
 */
public interface WebViewInteractor {

    void setWebViewClient(WebViewClient webViewClient);

    void enableJavaScript();

    /**
     * Drops the cache of the web view, so the page is loaded from the network.
     */
    void researchForAutotestOnly();

    /**
     * Lets the page report its log events (see WebViewLoggingInterface).
     */
    void addLoggingInterface(WebViewEventsConfig config);

    void setAcceptThirdPartyCookies(boolean accept);

    String getUserAgent();

    void setUserAgent(String userAgent);

    void loadUrl(String url);

    String getTitle();
}
