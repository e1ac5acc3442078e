/*
 * Runs the web view creation code inside a request built by WebViewUtil's request initiator, so
 * any throwable from it goes to an error handler instead of up the stack. On failure the error is
 * logged, an important error message is reported and the activity given to the constructor is
 * finished.
 */
package ru.pelraro.ui.webview;

import android.app.Activity;

import com.my.mail.R;

import java.util.concurrent.Callable;

import ru.pelraro.ui.fragments.utils.WebViewUtil;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.safeutils.Handler;

/**
 * Runs the code that creates a web view so that a failure to create it (a missing or broken
 * WebView package) does not crash the app: the user is told and the screen is closed.
 */
@LogConfig(logLevel = Level.D, logTag = "WebViewCreatorWraper")
public class WebViewCreatorWraper {

    private static final Log LOG = Log.getLog(WebViewCreatorWraper.class);

    private final Activity activity;

    public WebViewCreatorWraper(Activity activity) {
        this.activity = activity;
    }

    public void inflateWebView(final Runnable inflation) {
        WebViewUtil.createRequestInitiator(activity)
                .createRequest(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        inflation.run();
                        // TRUE only marks success; the Runnable itself produces no value.
                        return Boolean.TRUE;
                    }
                })
                .onError(new Handler<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable error) {
                        LOG.e("Failed to create the web view", error);
                        ErrorReporter.getInstance(activity).createError()
                                .withMessage(R.string.webview_inflate_failed).setImportant().report();
                        // Finishing here leaves the caller's content unset, so callers must check
                        // whether their web view was actually created.
                        activity.finish();
                        return Boolean.FALSE;
                    }
                })
                .execute();
    }
}
