/*
 * Exposes AMP viewer settings from the config and fixed message data (body, sender, recipient) to
 * JavaScript in a WebView. It also passes the page's content-loaded signal on to a listener.
 * @JavascriptInterface makes each method callable from script, and @Keep stops shrinking from
 * removing or renaming them.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ru.pelraro.config.Configuration;

public class AmpBridge {

    /**
     * Config values are read on every call rather than copied at construction.
     */
    private final Configuration.AmpConfig ampConfig;
    private final String ampBody;
    private final String from;
    private final String to;
    private final AmpLoadingListener loadingListener;

    public AmpBridge(@NonNull Configuration.AmpConfig ampConfig,
                     @NonNull String ampBody,
                     @NonNull String from,
                     @NonNull String to,
                     @NonNull AmpLoadingListener loadingListener) {
        this.ampConfig = ampConfig;
        this.ampBody = ampBody;
        this.from = from;
        this.to = to;
        this.loadingListener = loadingListener;
    }

    @Keep
    @JavascriptInterface
    public String getIFrameSrc() {
        return ampConfig.getIFrameSrc();
    }

    @Keep
    @JavascriptInterface
    public String getCdnHost() {
        return ampConfig.getCdnHost();
    }

    @Keep
    @JavascriptInterface
    public String getProxyHost() {
        return ampConfig.getProxyHost();
    }

    @Keep
    @JavascriptInterface
    public boolean isDebug() {
        return ampConfig.getDebug();
    }

    @Keep
    @JavascriptInterface
    public int getTimeout() {
        return ampConfig.getTimeout();
    }

    @Keep
    @JavascriptInterface
    public String getAmpBody() {
        return ampBody;
    }

    @Keep
    @JavascriptInterface
    public String getFrom() {
        return from;
    }

    @Keep
    @JavascriptInterface
    public String getTo() {
        return to;
    }

    @Keep
    @JavascriptInterface
    public String getLogTag() {
        return ampConfig.getViewerLogTag();
    }

    /**
     * Invoked from JavaScript, so onLoaded runs on the WebView's JavaScript bridge thread, not the
     * main thread.
     */
    @Keep
    @JavascriptInterface
    public void onContentLoaded() {
        loadingListener.onLoaded();
    }

    public interface AmpLoadingListener {
        void onLoaded();
    }
}
