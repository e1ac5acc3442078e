/*
 * Scheduled job that starts a background service from an intent and holds its command until the
 * service reports the intent done or 30 seconds pass. The intent is kept in serializable form and
 * rebuilt when the command is created. The command runs on the default executor and starts the
 * service through BackgroundServiceStarter, using startService when the platform allows it and
 * binding otherwise.
 */
package ru.pelraro.util.background;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.SdkUtils;
import ru.pelraro.utils.serialization.SerializableIntent;

@LogConfig(logTag = "StartServiceJob", logLevel = Level.D)
public class StartServiceJob extends Job {

    private static final Log log = Log.getLog(BackgroundServiceStarter.class);

    @NonNull
    private SerializableIntent mIntent;

    public StartServiceJob(@NonNull Intent intent) {
        // The name embeds the component string and reads StartServiceJob_null for an intent
        // without an explicit component.
        super("StartServiceJob_" + intent.getComponent());
        mIntent = new SerializableIntent(intent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality and the hash code depend only on the wrapped intent, not on the job name.
        if (o == null || getClass() != o.getClass()) return false;

        StartServiceJob that = (StartServiceJob) o;

        return mIntent.equals(that.mIntent);
    }

    @Override
    public int hashCode() {
        return mIntent.hashCode();
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new StartServiceCommand(context, mIntent.value());
    }

    private static class StartServiceCommand extends Command {

        private final Context context;
        private final CountDownLatch latch;

        @Nullable
        @Override
        protected Object onExecute(ExecutorSelector executorSelector) {
            return startService(executorSelector);
        }

        public StartServiceCommand(Context context, Intent params) {
            super(params);
            this.context = context;
            latch = new CountDownLatch(1);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            return selector.getDefaultExecutor();
        }

        @Nullable
        protected CommandStatus<?> startService(ExecutorSelector selector) {
            new BackgroundServiceStarter(SdkUtils.isStartServiceAllowed())
                    .start(context, (Intent) getParams(), new IntentCompleteListener() {
                        @Override
                        public void onComplete() {
                            latch.countDown();
                        }
                    });
            // Blocks the executor thread until the completion listener counts the latch down.
            awaitCompletion();
            return new CommandStatus.OK<>();
        }

        private void awaitCompletion() {
            try {
                // The result of the wait is ignored, so OK is returned whether the service
                // finished or the 30 seconds ran out; an interrupt is logged and also ends in OK.
                latch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                log.e("Background service works long time", e);
            }
        }
    }
}
