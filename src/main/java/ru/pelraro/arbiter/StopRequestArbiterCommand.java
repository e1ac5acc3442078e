/*
 * Stops the RequestArbiter given as its parameter, running on the SYNC executor of a different
 * selector and returning the result of stop.
 */
package ru.pelraro.arbiter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class StopRequestArbiterCommand extends Command<RequestArbiter, Boolean> {

    private final long timeout;
    private final TimeUnit timeUnit;

    @Nullable
    @Override
    protected Boolean onExecute(ExecutorSelector executorSelector) {
        return stopArbiter(executorSelector);
    }

    public StopRequestArbiterCommand(RequestArbiter arbiter, long timeout, TimeUnit timeUnit) {
        super(arbiter);
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // Refused when the selector is the arbiter being stopped, because the command would then
        // run on a pool that stop shuts down and then waits on.
        if (getParams() == selector) {
            throw new IllegalStateException("Unable to execute stop command of arbiter on the same arbiter");
        }
        return selector.getExecutor("SYNC");
    }

    @Nullable
    protected Boolean stopArbiter(ExecutorSelector selector) {
        return getParams().stop(timeout, timeUnit);
    }
}
