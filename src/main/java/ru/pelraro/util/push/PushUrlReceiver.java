/*
 * Handles a broadcast whose action matches the action_open_push_url string resource and opens the
 * URL it carries. onReceive pulls the URL and, if a message type is present, logs a click event.
 * It then calls goAsync and hands the URL, pending result and optional extras to AwaitCommand, run
 * through the located RequestArbiter. AwaitCommand asks the Navigator for a matching action, runs
 * it with the extras and then finishes the pending result, which ends the broadcast.
 */
package ru.pelraro.util.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.my.mail.R;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.logic.navigation.Navigator;
import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.executor.AppContextExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

public class PushUrlReceiver extends BroadcastReceiver {
    public static final String EXTRA_PUSH_URL = "push_url";
    public static final String EXTRA_PUSH_MESSAGE_TYPE = "push_message_type";
    public static final String EXTRA_INTENT_EXTRAS = "intent_extras";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored, and a missing URL stops handling before
        // goAsync is called, so no pending result is left open.
        if (context.getString(R.string.action_open_push_url).equals(intent.getAction())) {
            String url = intent.getStringExtra(EXTRA_PUSH_URL);
            if (url == null) {
                return;
            }

            if (intent.hasExtra(EXTRA_PUSH_MESSAGE_TYPE)) {
                sendPushMessageAnalytics(context, intent.getStringExtra(EXTRA_PUSH_MESSAGE_TYPE));
            }
            // goAsync keeps the broadcast alive after onReceive returns, so AwaitCommand owns the
            // PendingResult and must call finish on it.
            new AwaitCommand(context, goAsync(), url, intent.getBundleExtra(EXTRA_INTENT_EXTRAS))
                    .execute(Locator.locate(context, RequestArbiter.class));
        }
    }

    @Analytics
    private void sendPushMessageAnalytics(Context context, @Analytics.Param String type) {
        // The params are built before the DummyContext check; a null type becomes the string
        // "null" through String.valueOf.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("click"));
        params.put("type", String.valueOf(type));

        // With a DummyContext nothing is sent to the event logger.
        if (context instanceof DummyContext) {
            return;
        }

        AnalyticsLogger.getEventLogger(context).logEvent("PushReceived_Action", params);
    }

    @LogConfig(logTag = "PromoPushUrlReceiverAwaitCommand")
    private static class AwaitCommand extends Command<String, Void> {
        private static final Log LOG = Log.getLog(AwaitCommand.class);

        @NonNull
        private final BroadcastReceiver.PendingResult mPendingResult;
        @NonNull
        private final Context mContext;
        @Nullable
        private final Bundle mIntentExtras;

        AwaitCommand(@NonNull Context context, @NonNull BroadcastReceiver.PendingResult pendingResult,
                     @NonNull String url, @Nullable Bundle intentExtras) {
            super(url);
            mPendingResult = pendingResult;
            mContext = context;
            mIntentExtras = intentExtras;
        }

        @Override
        @NonNull
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            return selector.getDefaultExecutor();
        }

        @Nullable
        @Override
        protected Void onExecute(ExecutorSelector selector) {
            try {
                // Waits at most 8 seconds for the navigator; a timeout, interruption or failed
                // lookup goes to the catch, is logged, and no navigation happens.
                NavigatorPendingAction action = Locator.from(mContext).locate(Navigator.class).findAction(getParams()).get(8, TimeUnit.SECONDS);
                AppContextExecutor executor = new AppContextExecutor(mContext);
                // The original intent extras are copied into the executor before the action runs,
                // so the action can read them.
                if (mIntentExtras != null) {
                    executor.getExtras().putAll(mIntentExtras);
                }
                action.execute(executor);
            } catch (Exception e) {
                LOG.e("Exception while awaiting navigator trying to find the path", e);
            }
            // finish sits outside the try, so it runs after both success and a caught exception,
            // and the broadcast is always closed.
            mPendingResult.finish();
            return null;
        }
    }
}
