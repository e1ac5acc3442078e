/*
 * A schedulable job that uploads stored analytics events. Its command runs UploadRadarEventsCmd
 * against the event store singleton and blocks until the upload finishes. All instances of the job
 * compare equal, and the hash comes from the job name.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.analytics.logger.radar.RadarEventStoreImpl;
import ru.pelraro.util.analytics.logger.radar.UploadRadarEventsCmd;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.Job;

@LogConfig(logLevel = Level.D, logTag = "SendRadarLogsJob")
public class SendRadarLogsJob extends Job {
    private static final Log log = Log.getLog(SendRadarLogsJob.class);

    public SendRadarLogsJob() {
        super("SendRadarLogsJob");
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new UploadRadarEventsJobCmd(context);
    }

    @Override
    public boolean equals(Object o) {
        // Any two SendRadarLogsJob instances are equal, and hashCode uses the fixed name passed to
        // super, so equal jobs also share a hash.
        return this == o || o instanceof SendRadarLogsJob;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    private static class UploadRadarEventsJobCmd extends Command {
        private final Context context;

        public UploadRadarEventsJobCmd(Context context) {
            // No parameters are passed to the base command; all it needs is the context.
            super(null);
            this.context = context;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
            return executorSelector.getDefaultExecutor();
        }

        @Nullable
        @Override
        protected CommandStatus<?> onExecute(ExecutorSelector executorSelector) {
            return uploadEvents(executorSelector);
        }

        @Nullable
        protected CommandStatus<?> uploadEvents(ExecutorSelector executorSelector) {
            try {
                // get() blocks the default executor thread until the upload command completes.
                new UploadRadarEventsCmd(context, RadarEventStoreImpl.getInstance(context)).execute(executorSelector).get();
            } catch (Throwable e) {
                log.e("Unexpected error", e);
            }

            return new CommandStatus.OK<>();
        }
    }
}
