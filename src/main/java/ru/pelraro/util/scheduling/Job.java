/*
 * Defines a serializable unit of background work. A subclass supplies equals, hashCode and a
 * Command, and execute runs that command through the RequestArbiter found in the Locator.
 * JobObserver turns the command's outcome into a single retry flag for the caller. The unique id
 * built from the name and the hash lets JobEnqueueDelegate spot duplicates.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "Job")
public abstract class Job implements Serializable {

    private static final Log LOG = Log.getLog(Job.class);

    @NonNull
    private final String mName;

    public Job(@NonNull String name) {
        mName = name;
    }

    /**
     * Equal jobs with one name get the same id, so hashCode must agree with equals. For example,
     * name "RemoteExecutionJob" with hash 42 gives "RemoteExecutionJob_42".
     */
    public String getUniqueId() {
        return mName + "_" + hashCode();
    }

    @NonNull
    protected final String getName() {
        return mName;
    }

    protected abstract Command<?, CommandStatus<?>> createCommand(@NonNull Context context);

    public void execute(Context context, final JobObserver observer) {
        LOG.d("Job " + getName() + " has started!");
        Command<?, CommandStatus<?>> command = createCommand(context);
        command.execute(Locator.locate(context, RequestArbiter.class))
                .observe(Schedulers.immediate(), observer);
    }

    /**
     * Runs with no observer, so the outcome is reported to no one.
     */
    public void execute(Context context) {
        Command<?, CommandStatus<?>> command = createCommand(context);
        command.execute(Locator.locate(context, RequestArbiter.class));
    }

    /**
     * get() waits on the future returned by observe, blocking the calling thread. Interruption and
     * execution failure are logged and swallowed, and the method then simply returns.
     */
    public void executeWithAwaiting(Context context, final JobObserver observer) {
        try {
            Command<?, CommandStatus<?>> command = createCommand(context);
            command.execute(Locator.locate(context, RequestArbiter.class))
                    .observe(Schedulers.immediate(), observer).get();
        } catch (InterruptedException | ExecutionException e) {
            LOG.e("Exception was occur during execution job " + this, e);
        }
    }

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    @Override
    public String toString() {
        return "Job{" +
                "id='" + getUniqueId() + '\'' +
                '}';
    }

    public static abstract class JobObserver implements ObservableFuture.Observer {

        @Override
        public void onDone(Object object) {
            //noinspection unchecked
            onStatus((CommandStatus) object);
        }

        /**
         * Only an OK status counts as success; any other status asks for a retry.
         */
        public void onStatus(CommandStatus status) {
            onFinished(!(status instanceof CommandStatus.OK));
        }

        @Override
        public void onCancelled() {
            // A cancelled command finishes without a retry, while an error asks for one.
            onFinished(false);
        }

        @Override
        public void onError(Exception exception) {
            onFinished(true);
        }

        public abstract void onFinished(boolean shouldRetry);
    }
}
