/*
 * Waits a bounded time on a configuration load future and reduces its outcome to a plain OK or
 * ERROR status. The timeout and its unit travel in a Params object that is given to the base
 * command and read back at execution time. The wait runs on the default executor. A performance
 * trace starts before the wait and stops in a finally block, so it ends on every exit path. The
 * loaded configuration is not passed on: callers learn only whether it arrived in time with a
 * successful status.
 */
package ru.pelraro.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CheckLoadActualConfigurationCommand")
public class CheckLoadActualConfigurationCommand extends Command {
    private static final Log LOG = Log.getLog(CheckLoadActualConfigurationCommand.class);

    private final ObservableFuture<CommandStatus<Configuration>> future;
    private final PerformanceMonitor performanceMonitor;

    /**
     * expiration and tu set how long execution blocks on the future. For example, 5 and SECONDS
     * give up after five seconds and return ERROR.
     */
    public CheckLoadActualConfigurationCommand(Context context, ObservableFuture<CommandStatus<Configuration>> future, long expiration, TimeUnit tu) {
        super(new Params(expiration, tu));
        this.performanceMonitor = PerformanceMonitor.fromContext(context);
        this.future = future;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getDefaultExecutor();
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return loadActualConfiguration(selector);
    }

    @Nullable
    protected CommandStatus loadActualConfiguration(ExecutorSelector selector) {
        // These casts depend on the constructor having passed a Params instance to the base
        // command.
        long timeout = ((Params)getParams()).getTimeout();
        TimeUnit tu = ((Params)getParams()).getUnit();
        CommandStatus status;
        try {
            performanceMonitor.getConfigLoadingWithTimeoutTrace().start();
            // Blocks the executor thread until the future completes or the timeout elapses,
            // whichever comes first.
            status = future.get(timeout, tu);
        } catch (InterruptedException | TimeoutException e) {
            LOG.e("Unable to load actual configuration in : " + timeout + " " + tu.toString());
            return new CommandStatus.ERROR();
        } catch (ExecutionException e) {
            LOG.e("Unable to load actual configuration in : " + timeout + " " + tu.toString());
            return new CommandStatus.ERROR();
        } finally {
            performanceMonitor.getConfigLoadingWithTimeoutTrace().stop();
        }

        // A future that completes in time can still hold a failed status, and that also maps to
        // ERROR.
        if (NetworkCommand.statusOK(status)) {
            LOG.d("Actual configuration is " + status);
            return new CommandStatus.OK();
        }
        LOG.d("Failed to load configuration");
        return new CommandStatus.ERROR();
    }

    public static class Params {
        private final long timeout;
        private final TimeUnit unit;

        public Params(Long timeout, TimeUnit unit) {
            this.timeout = timeout;
            this.unit = unit;
        }

        public long getTimeout() {
            return timeout;
        }

        public TimeUnit getUnit() {
            return unit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (timeout != params.timeout) return false;
            if (unit != params.unit) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit timeout into an int the same way Long.hashCode does, so equal
            // Params give equal hashes.
            int result = (int) (timeout ^ (timeout >>> 32));
            result = 31 * result + (unit != null ? unit.hashCode() : 0);
            return result;
        }
    }

}
