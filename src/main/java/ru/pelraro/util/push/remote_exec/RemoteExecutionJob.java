/*
 * Runs a remote command as a scheduled job. The job keeps the received intent in serializable
 * form. When the job runs, RemoteExecutionCommand looks up the RemoteExecution that matches the
 * intent's action and executes it on the computation executor. Equality and hash come from the
 * intent, so two jobs for equal intents share one unique id.
 */
package ru.pelraro.util.push.remote_exec;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.serialization.SerializableIntent;

public class RemoteExecutionJob extends Job {

    @NonNull
    private final SerializableIntent mIntent;

    /**
     * The intent is wrapped because Job is Serializable, and the dispatchers serialize the
     * JobParams that carry the job.
     */
    public RemoteExecutionJob(@NonNull Intent intent) {
        super("RemoteExecutionJob");
        mIntent = new SerializableIntent(intent);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new RemoteExecutionCommand(context, mIntent.value());
    }

    /**
     * The hash feeds Job.getUniqueId, which JobEnqueueDelegate uses to refuse a job that is
     * already pending.
     */
    @Override
    public int hashCode() {
        return mIntent.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final RemoteExecutionJob that = (RemoteExecutionJob) obj;
        return mIntent.equals(that.mIntent);
    }

    public static class RemoteExecutionCommand extends Command<Intent, CommandStatus<?>> {

        private final Context mContext;

        public RemoteExecutionCommand(Context context, Intent intent) {
            super(intent);
            mContext = context;
        }

        @Override
        @NonNull
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            return selector.getExecutor("COMPUTATION");
        }

        /**
         * Always reports OK, even when no constant matches the action, so the job observer never
         * asks for a retry.
         */
        @Nullable
        @Override
        protected CommandStatus<?> onExecute(ExecutorSelector selector) {
            RemoteExecution execution = RemoteExecution.getExecutionByAction(getParams().getAction());
            if (execution != null) {
                execution.executeCommand(mContext, getParams());
            }
            return new CommandStatus.OK<>(new EmptyResult());
        }

    }
}
