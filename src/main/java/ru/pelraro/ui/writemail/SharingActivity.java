/*
 * Editor for shared content. Its parameters come from an IntentProcessor run over the launch
 * intent rather than from a serialized extra. A parsing exception shows an attachment error
 * message, but the editor still opens with the returned parameters. Creating the fragment logs an
 * "EditMessage_ShareExtension_View" event unless this instance is a DummyContext.
 * getIntentProcessor is the hook that subclasses override to change the parsing.
 */
package ru.pelraro.ui.writemail;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.share.IntentProcessor;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.share.impl.IntentProcessorFactory;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.SharingMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;

@LogConfig(logTag = "SharingActivity", logLevel = Level.D)
public class SharingActivity extends FilledMailActivity {


    @Override
    protected NewMailParameters getNewMailParameters() {
        // Each call processes the whole launch intent again; createFragment reaches this during
        // the access check in WriteActivity.
        NewMailParameters params = getIntentProcessor().process(getIntent());
        // A parsing failure only shows a message, and the parameters are still returned, so the
        // editor opens anyway.
        if (params.getParsingException() != null) {
            AppReporter.getInstance(getContext()).createBuilder()
                    .withMessage(R.string.error_adding_attach)
                    .show();
        }
        return params;
    }

    /**
     * Default processor for ordinary sharing; MailToMySelfActivity replaces it.
     */
    protected IntentProcessor getIntentProcessor() {
        return IntentProcessorFactory.createMailProcessor(getApplicationContext());
    }

    @Override
    @Analytics
    protected NewMailFragment createFilledFragment(NewMailParameters parameters, @NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        SharingMailFragment fragment = SharingMailFragment.newInstance(parameters, wayToOpenNewEmail);
        // The event carries no attributes, so the map stays empty.
        Map<String, String> analyticMap = new LinkedHashMap<>();
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("EditMessage_ShareExtension_View", analyticMap);
        }
        return fragment;
    }
}
