/*
 * Editor for drafts: it keeps the parameters its parent reads from the intent, opens them in a
 * draft fragment and logs an "EditMessage_View" analytics event unless this instance is a
 * DummyContext.
 */
package ru.pelraro.ui.writemail;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.newmail.DraftMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DraftActivity", logLevel = Level.D)
public class DraftActivity extends FilledMailActivity {

    @Override
    @Analytics
    protected NewMailFragment createFilledFragment(NewMailParameters parameters,
                                                   @NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        // Only the parameters reach the draft fragment; the way the editor was opened is not
        // passed on.
        DraftMailFragment fragment = DraftMailFragment.newInstance(parameters);
        // The event carries no attributes, so the map stays empty.
        Map<String, String> analyticMap = new LinkedHashMap<>();
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("EditMessage_View", analyticMap);
        }
        return fragment;
    }
}
