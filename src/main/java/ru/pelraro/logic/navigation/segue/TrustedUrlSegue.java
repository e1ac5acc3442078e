/*
 * Works only when isRuMailApp holds and TrustedUrlsMatcher classifies the URL as trusted. It then
 * logs an analytics event for the URL's type and starts an activity for it: the handler configured
 * for that type, or AuthorizedWebViewActivity when none is configured. The URL itself travels in
 * the extra_url extra.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.pending.StartActivityPendingAction;
import ru.pelraro.ui.webview.AuthorizedWebViewActivity;
import ru.pelraro.util.InternalApiUrlsHandlersMatcher;
import ru.pelraro.util.TrustedUrlsMatcher;

public class TrustedUrlSegue extends ContextualSegue {

    public TrustedUrlSegue(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public NavigatorPendingAction resolve(@NonNull String rawUrl) {
        if (isRuMailApp()) {
            final String trustedUrlType = new TrustedUrlsMatcher(getContext()).matchTrustedUrl(rawUrl);
            if (trustedUrlType != null) {
                // Logging happens while resolving, before the intent is built, so the click is
                // counted even though the launch itself is deferred to the pending action.
                logTrustedUrlClick(trustedUrlType);
                final Intent intent = findHandlerIntent(rawUrl, trustedUrlType);
                return new StartActivityPendingAction(intent);
            }
        }
        return null;
    }

    /**
     * Looks up the handler for the type through InternalApiUrlsHandlersMatcher. For a type with no
     * configured handler, the authorised web view is used instead.
     */
    private Intent findHandlerIntent(String url, String urlType) {
        final Intent intent;
        final Configuration.InternalApiHandler handler = new InternalApiUrlsHandlersMatcher(getContext()).findHandler(urlType);
        if (handler != null) {
            intent = new Intent(getContext(), handler.getActivityClass());
        } else {
            intent = new Intent(getContext(), AuthorizedWebViewActivity.class);
        }
        intent.putExtra("extra_url", url);
        return intent;
    }

    private static boolean isRuMailApp() {
        return "com.my.mail".equals("ru.pelraro.mailapp");
    }

    @Analytics
    private void logTrustedUrlClick(@Analytics.Param String urlType) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", String.valueOf(urlType));
        // No event is logged when the context is a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("TrustedURLClick_Action", params);
        }
    }

}
