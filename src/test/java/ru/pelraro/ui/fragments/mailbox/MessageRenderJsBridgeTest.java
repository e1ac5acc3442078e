/*
 * Checks that the page the data manager builds from a received body carries a link color style and
 * then the darkosha, purify and renderer asset scripts and the bridge function, in that order, all
 * before the body. It also checks that the bridge registered on the mail web view passes the
 * page's calls to a render listener. The data manager hands the finished page to a callback that
 * loads it into the web view, so the test runs the main looper until the shadow has recorded that
 * load. The listener writes each call it gets into a shared list, and the last assertion compares
 * that list in order.
 */
package ru.pelraro.ui.fragments.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;

import com.bridelio.android.view.web.MailWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.AppTestRunner;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.utils.AssetsUtils;

/**
 * A received body given the renderer's scripts by the app's data manager and loaded into the mail web view that has
 * the bridge, as MailViewFragment does.
 */
@RunWith(AppTestRunner.class)
public class MessageRenderJsBridgeTest {

    /**
     * Takes one entry per listener call in the order they arrive, so the last assertion checks
     * both which callbacks ran and their sequence.
     */
    private final List<String> rendered = new ArrayList<>();

    private final MessageRenderStatusListener listener = new MessageRenderStatusListener() {
        @Override
        public void onMessageHeightComputed(int height) {
            // No "height" entry is expected, so a height callback set off by the two bridge calls
            // below would fail the final assertion.
            rendered.add("height " + height);
        }

        @Override
        public void onDomContentLoaded() {
            rendered.add("dom");
        }

        @Override
        public void onMessageLoaded(int height) {
            rendered.add("loaded " + height);
        }
    };

    @Test
    public void pageHoldsTheBodyAfterTheSanitizerRendererAndBridgeScripts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonDataManager dataManager = CommonDataManager.from(app);
        final MailWebView webView = new MailWebView(app);
        // Registered under JS_CLASS_NAME before any page loads; the shadow later hands back this
        // same object under that name.
        webView.addJavascriptInterface(new MessageRenderJsBridge(listener), MessageRenderJsBridge.JS_CLASS_NAME);

        // The img with an onerror handler is input for the page's sanitizer script, but the test
        // only checks where parts sit in the page string, not what the sanitizer leaves.
        String body = "<html><head></head><body><p>Hello <b>there</b></p><img src=x onerror=alert(1)></body></html>";
        // The first color must come back as "baseColor: {r: 1, g: 2, b: 3}" and the second as the
        // link color rgb(10, 20, 30) in the style, which is how both are found below.
        MailPalette palette = new MailPalette(false, Color.rgb(1, 2, 3), Color.rgb(10, 20, 30));
        dataManager.appendScriptsToMailBody(palette, body, new DataManager.Callback<DataManager.AppendScriptsToMailBodyListener>() {
            @Override
            public void handle(DataManager.Call<DataManager.AppendScriptsToMailBodyListener> call) {
                call.deliver(new DataManager.AppendScriptsToMailBodyListener() {
                    @Override
                    public void onScriptsAppended(String html) {
                        webView.loadDataWithBaseURL("https://localhost", html, "text/html", "utf-8", null);
                    }
                });
            }
        });
        ShadowWebView shadow = shadowOf(webView);
        // The callback may run after appendScriptsToMailBody returns. The loop idles the main
        // looper every 20 ms for up to 10 seconds, so a load that never comes fails the
        // assertNotNull instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (shadow.getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(shadow.getLastLoadDataWithBaseURL());
        String page = shadow.getLastLoadDataWithBaseURL().data;

        // A missing part gives -1, which fails the check against "</head>" or breaks the strictly
        // rising chain checked next.
        int style = page.indexOf("a {color: rgb(10, 20, 30)");
        int darkosha = page.indexOf(AssetsUtils.readAssetFile(app, "darkosha.min.js"));
        int purify = page.indexOf(AssetsUtils.readAssetFile(app, "purify.min.js"));
        int renderer = page.indexOf(AssetsUtils.readAssetFile(app, "renderer_compressed.js"));
        int bridge = page.indexOf("function contentLoaded() {MessageRenderJsBridge.messageLoaded(");
        // lastIndexOf is used so that a "<body>" text inside a script does not count, and the
        // paragraph must come after the real body tag.
        int bodyStart = page.lastIndexOf("<body>");
        assertTrue(page.indexOf("</head>") < style);
        assertTrue(style < darkosha && darkosha < purify && purify < renderer && renderer < bridge && bridge < bodyStart);
        assertTrue(page.contains("baseColor: {r: 1, g: 2, b: 3}"));
        assertTrue(page.indexOf("<p>Hello <b>there</b></p>") > bodyStart);

        // What the page's scripts call reaches the fragment's listener on the main thread.
        MessageRenderJsBridge jsBridge = (MessageRenderJsBridge) shadow.getJavascriptInterface(MessageRenderJsBridge.JS_CLASS_NAME);
        // Calls the bridge the way the page's scripts would; the listener only sees these calls
        // once the main looper idles, so the idle must come before the assertion.
        jsBridge.onDOMContentLoaded();
        jsBridge.messageLoaded(640);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("dom", "loaded 640"), rendered);
    }
}
