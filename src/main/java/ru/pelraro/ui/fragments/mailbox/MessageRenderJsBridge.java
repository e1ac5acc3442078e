/*
 * Connects a WebView-rendered mail message to the app through JavaScript and supplies the scripts,
 * asset names and CSS that set up that page. The page's scripts call the @JavascriptInterface
 * methods with the document height or load events. Each call is posted to the main thread and
 * forwarded to a MessageRenderStatusListener. The static builders turn a MailPalette into
 * formatted JavaScript and CSS strings. The dark-mode script they build also defines the
 * window.applyDarkosha function that JS_ROLLBACK later calls again.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MessageRenderJsBridge")
public class MessageRenderJsBridge {
    private static final Log LOG = Log.getLog(MessageRenderJsBridge.class);

    public static final String JS_CLASS_NAME = "MessageRenderJsBridge";

    private static final String JS_RENDERER_FILE_NAME = "renderer_compressed.js";
    private static final String JS_PURIFY = "purify.min.js";
    private static final String JS_DARKOSHA = "darkosha.min.js";

    /**
     * Reports the page height multiplied by devicePixelRatio, so physical pixels reach Java: 500
     * CSS pixels at a ratio of 2.5 become 1250.
     */
    private static final String ON_HEIGHT_COMPUTED_CALLBACK = "(function() " +
            "{ return " + JS_CLASS_NAME + ".messageHeightComputed(document.documentElement.offsetHeight*" +
            " window.devicePixelRatio);" +
            "})";

    /**
     * Declares a global contentLoaded function that passes the same scaled height to messageLoaded
     * whenever it is invoked.
     */
    private static final String ON_LOADED_CALLBACK = "function contentLoaded() " +
            "{" + JS_CLASS_NAME + ".messageLoaded(document.documentElement.offsetHeight*" +
            "window.devicePixelRatio);" +
            "}";

    /**
     * Format template that needs six %d values: the rgb triple for plain links and then the triple
     * for visited links. %n expands to the platform line separator.
     */
    private static final String CSS_LINK_COLOR = "a {color: rgb(%d, %d, %d); text-decoration: none} %n" +
            " a:hover {text-decoration: underline} %n" +
            " a:visited {color: rgb(%d, %d, %d);}";

    /**
     * Init darkosha instance:
     * created once, on first apply,
     * reused on toggle
     */
    private static final String INIT_DARKOSHA = "window.isDark = %s; %n" +
            "window.applyDarkosha = (function() {%n" +
            " if (!window.darkoshaInstance) { %n" +
            "  window.darkoshaInstance = window.darkosha.createDarkosha({%n" + // create instance
            "          target: document.body, " +
            "          baseColor: {r: %d, g: %d, b: %d},%n" +
            "      });%n" +
            "  console.log('darkoshaInstance created');%n" +
            " }%n " +
            "console.log('darkoshaInstance start applying'); %n" +
            " if (window.isDark) {%n" +
            "    window.darkoshaInstance.transform(); %n" +
            " } else {%n" +
            "    window.darkoshaInstance.rollback(); %n" +
            " } %n});";
    /**
     * The call is wrapped in a function so applyDarkosha is looked up when the event fires, not
     * when this string is evaluated.
     */
    private static final String CALL_DARKOSHA = "(function() { window.applyDarkosha(); })";

    /**
     * applies darkosha when DOMContentLoaded fires
     */
    private static final String ADD_DARKOSHA_LISTENER = "window.addEventListener('DOMContentLoaded', "
            + CALL_DARKOSHA + "); ";

    /**
     * we add listener for DOMContentLoaded to invoke callback with height
     */
    private static final String ADD_LISTENERS_SCRIPT =
            "window.addEventListener('DOMContentLoaded', " + ON_HEIGHT_COMPUTED_CALLBACK + "); "
            ;

    /**
     * A javascript: URL template whose %s must be "true" or "false". It calls
     * window.applyDarkosha, so it only works after the prepared script has run in the page.
     */
    public static final String JS_ROLLBACK = "javascript:window.isDark = %s; " +
            "window.applyDarkosha(); " +
            "console.log('darkosha toggled to isDark = ' + window.isDark); ";

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private final MessageRenderStatusListener mRenderStatusListener;

    /**
     * The listener is stored as given and used by every posted callback, so it must be non-null.
     */
    public MessageRenderJsBridge(MessageRenderStatusListener renderStatusListener) {
        mRenderStatusListener = renderStatusListener;
    }

    /**
     * this function invoked by js of message renderer
     * @param height height of rendered message
     */
    @JavascriptInterface
    public void messageHeightComputed(final int height) {
        LOG.d("onMessageHeightComputed. height=" + height);
        // Posting also means the listener runs after this JavaScript call has returned, not inside
        // it.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onMessageHeightComputed(height);
            }
        });
    }

    /**
     * this function invoked by js of message renderer
     */
    @JavascriptInterface
    public void onDOMContentLoaded() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onDomContentLoaded();
            }
        });
    }

    /**
     * this function invoked by js of message renderer
     * @param height height of rendered message
     */
    @JavascriptInterface
    public void messageLoaded(final int height) {
        // Same main-thread hand-off as the other callbacks; the height is already scaled by
        // devicePixelRatio.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onMessageLoaded(height);
            }
        });
    }

    @NonNull
    public static List<String> getAssetsNamesWithScripts() {
        // Each call builds a new list in a fixed order: renderer, then purify, then darkosha.
        List<String> assetsNamesWithScripts = new ArrayList<>();
        assetsNamesWithScripts.add(JS_RENDERER_FILE_NAME);
        assetsNamesWithScripts.add(JS_PURIFY);
        assetsNamesWithScripts.add(JS_DARKOSHA);
        return assetsNamesWithScripts;
    }


    /**
     * get function calls, that should be performed over loaded file with js scripts:
     * Define listener to invoke height of the document, after loading.
     * @return list of js scripts
     */
    @NonNull
    public static List<String> getPreparedScripts(MailPalette mailPalette) {
        List<String> scripts = new ArrayList<>();

        // Color.red/green/blue take bits 16–23, 8–15 and 0–7 of the ARGB int: 0xFF202124 gives 32,
        // 33, 36.
        LOG.d("red = " + Color.red(mailPalette.getColorBg()) +
        " green = " + Color.green(mailPalette.getColorBg()) +
        " blue = " + Color.blue(mailPalette.getColorBg()));
        // One script made of the height listener, the darkosha setup, the darkosha
        // DOMContentLoaded listener and the contentLoaded definition. String.valueOf of the
        // boolean fills %s with true or false. Locale.US keeps the %d values as ASCII digits.
        scripts.add(ADD_LISTENERS_SCRIPT + String.format(Locale.US, INIT_DARKOSHA,
                String.valueOf(mailPalette.getDarkThemeEnabled())
                    ,
                 Color.red(mailPalette.getColorBg()),
                Color.green(mailPalette.getColorBg()),
                Color.blue(mailPalette.getColorBg())
                ) + ADD_DARKOSHA_LISTENER + ON_LOADED_CALLBACK);
        return scripts;
    }

    /**
     *
     * @param mailPalette - palette providing the link color
     * @return list of styles
     */
    @NonNull
    public static List<String> getPreparedStyles(MailPalette mailPalette) {
        List<String> styles = new ArrayList<>();
        // The link colour fills both triples, so visited links look the same as unvisited ones:
        // 0xFF1A73E8 gives rgb(26, 115, 232) twice.
        styles.add(String.format(Locale.US, CSS_LINK_COLOR,
                Color.red(mailPalette.getColorLink()),
                Color.green(mailPalette.getColorLink()),
                Color.blue(mailPalette.getColorLink()),
                Color.red(mailPalette.getColorLink()),
                Color.green(mailPalette.getColorLink()),
                Color.blue(mailPalette.getColorLink())
        ));
        return styles;
    }
}
