/*
 * A schedulable job that runs CancelAllTransactionsCmd and returns its status. All instances
 * compare equal, and the hash comes from the job name. Interruption, execution and cancellation
 * failures are logged at debug level and produce a null status; any other throwable is logged and
 * rethrown.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import ru.pelraro.logic.cmd.CancelAllTransactionsCmd;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.Job;

@LogConfig(logLevel = Level.D, logTag = "SyncCancelledTransactionsJob")
public class SyncCancelledTransactionsJob extends Job {
    private static final Log log = Log.getLog(SyncCancelledTransactionsJob.class);

    public SyncCancelledTransactionsJob() {
        super("SyncCancelledTransactionsJob");
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new CancelAllTransactionsCommand(context);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, and hashCode uses the fixed job name, so equal jobs share a
        // hash.
        return this == o || o instanceof SyncCancelledTransactionsJob;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    private static class CancelAllTransactionsCommand extends Command {
        private final Context context;

        public CancelAllTransactionsCommand(Context context) {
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
            return cancelAllTransactions(executorSelector);
        }

        @Nullable
        protected CommandStatus<?> cancelAllTransactions(ExecutorSelector executorSelector) {
            // Stays null when one of the expected failures below occurs, so callers receive null
            // instead of a status.
            CommandStatus<?> commandStatus = null;

            try {
                // get() blocks the default executor thread until the cancel command completes.
                commandStatus = (CommandStatus<?>) new CancelAllTransactionsCmd(context).execute(executorSelector).get();
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                log.d("error", e);
            } catch (Throwable e) {
                log.e("Unexpected error", e);
                // Rethrowing a Throwable needs no throws clause: the only checked exceptions the
                // try can raise are caught above, so only unchecked ones reach here.
                throw e;
            }
            return commandStatus;
        }
    }
}
