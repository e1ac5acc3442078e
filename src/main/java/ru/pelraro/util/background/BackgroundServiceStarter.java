/*
 * Starts a background service either with startService or by binding to it, and tells an optional
 * listener when it is done. When the service is started directly or through a scheduled job, the
 * listener runs right after the hand-off, not after the intent is processed. When the service is
 * bound, the listener runs once the service reports the intent handled or the connection is lost.
 */
package ru.pelraro.util.background;

import android.content.Context;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;

import androidx.annotation.Nullable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "BackgroundServiceStarter", logLevel = Level.D)
public class BackgroundServiceStarter {

    private static final Log log = Log.getLog(BackgroundServiceStarter.class);
    /**
     * Fixed per instance: when true, every call on this instance uses startService instead of
     * binding.
     */
    private final boolean useStartService;

    public BackgroundServiceStarter(boolean useStartService) {
        this.useStartService = useStartService;
    }

    public void start(Context context, Intent intent) {
        start(context, intent, null);
    }

    public void start(Context context, Intent intent, IntentCompleteListener listener) {
        if (useStartService) {
            startDirectly(context, intent, listener);
        } else {
            try {
                bindService(context, intent, listener);
            } catch (ReceiverCallNotAllowedException e) {
                log.w("Unable to bind service from broadcast receiver", e);
                startViaJob(context, intent, listener);
            }
        }
    }

    private void bindService(Context context, Intent intent, IntentCompleteListener listener)
            throws ReceiverCallNotAllowedException {
        context.bindService(
                intent,
                new BackgroundServiceConnection(context, intent, listener),
                Context.BIND_AUTO_CREATE);
    }

    private void startViaJob(Context context, Intent intent, IntentCompleteListener listener) {
        JobDispatcher dispatcher = Locator.from(context).locate(JobDispatcher.class);
        dispatcher.schedule(new JobParams.Builder(new StartServiceJob(intent))
                .setUrgent()
                .build());
        notifyComplete(listener);
    }

    private void startDirectly(Context context, Intent intent, IntentCompleteListener listener) {
        context.startService(intent);
        notifyComplete(listener);
    }

    /**
     * A null listener is allowed and means no caller is waiting.
     */
    private void notifyComplete(@Nullable IntentCompleteListener listener) {
        if (listener != null) {
            listener.onComplete();
        }
    }
}
