/*
 * Methods exposed to page JavaScript. The WebView calls them on its own background thread, not the
 * UI thread. onFormSubmitPrevented therefore posts to the main looper before notifying the
 * listener, which meets SubmitHandlerListener's main-thread contract. isSubmitFormEnabled answers
 * synchronously on the calling thread.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.utils.Locator;

public class SubmitHandlerJsBridge {

    public static final String JS_CLASS_NAME = "SubmitHandlerJsBridge";
    private final SubmitHandlerListener mSubmitHandlerListener;
    private final Context mAppContext;
    /**
     * Bound to the main looper whatever thread builds the bridge, so posted work always runs on
     * the UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public SubmitHandlerJsBridge(SubmitHandlerListener submitHandlerListener, Context appContext) {
        mSubmitHandlerListener = submitHandlerListener;
        mAppContext = appContext;
    }

    @JavascriptInterface
    public void onFormSubmitPrevented() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mSubmitHandlerListener.onFormSubmitPrevented();
            }
        });
    }

    @JavascriptInterface
    public boolean isSubmitFormEnabled() {
        // Looked up on every call, so scripts see the current configuration value. It runs on the
        // JavaScript bridge thread.
        return Locator.from(mAppContext).locate(ConfigurationRepository.class).getConfiguration().isSubmitFormEnabled();
    }
}
