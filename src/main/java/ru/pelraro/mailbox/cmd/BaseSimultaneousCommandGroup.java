/*
 * Runs a set of commands in parallel within one group task. onExecute first starts every queued
 * command without waiting, then waits for their futures in start order. Commands that failed or
 * were cancelled are logged and left out of the map given to onExecutionComplete. A cancel of the
 * group reaches every started future through the shared futures list.
 */
package ru.pelraro.mailbox.cmd;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Starts all its commands at once and waits for all of them. The commands that finished with a
 * result (not failed, not cancelled) are passed, each with its result in a ResultHolder, to
 * onExecutionComplete, whose return value becomes the group's result.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseSimultaneousCommandGroup")
public abstract class BaseSimultaneousCommandGroup extends CommandGroup {

    private static final Log LOG = Log.getLog(BaseSimultaneousCommandGroup.class);

    /**
     * Copy-on-write because onCancelled may iterate the list on another thread while onExecute is
     * still adding to it.
     */
    private final List<ObservableFuture<?>> futures = new CopyOnWriteArrayList<>();

    public BaseSimultaneousCommandGroup() {
    }

    public BaseSimultaneousCommandGroup(Command... commands) {
        for (Command command : commands) {
            addCommand(command);
        }
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) {
        // Keyed by command, so two equal commands (same class, equal params) share one entry: the
        // later future replaces the earlier one's value, while the key keeps its first position.
        Map<Command<?, ?>, ObservableFuture<?>> started = new LinkedHashMap<>();
        Command<?, ?> command;
        // Once the group is cancelled no further command is polled, so the commands still queued
        // stay in the queue and never start.
        while (!isCancelled() && (command = pollCommand()) != null) {
            ObservableFuture<?> future = command.execute(selector);
            futures.add(future);
            started.put(command, future);
        }
        // The group may have been cancelled before all futures were known.
        if (isCancelled()) {
            onCancelled();
        }

        Map<Command<?, ?>, ResultHolder> results = new LinkedHashMap<>();
        for (Map.Entry<Command<?, ?>, ObservableFuture<?>> entry : started.entrySet()) {
            try {
                results.put(entry.getKey(), new ResultHolder(entry.getValue().get()));
            } catch (InterruptedException e) {
                LOG.w("Interrupted while waiting for the commands of the group");
                markCancelled();
                // An interrupt means the group's own task was cancelled. markCancelled then
                // cancels every started future, and the results collected so far still go to
                // onExecutionComplete.
                break;
            } catch (ExecutionException e) {
                LOG.e("Command " + entry.getKey().getClass().getSimpleName() + " of the group failed", e.getCause());
            } catch (CancellationException e) {
                LOG.d("Command " + entry.getKey().getClass().getSimpleName() + " of the group was cancelled");
            }
        }
        Object result = onExecutionComplete(results);
        // Stored here as well because Command's callable keeps its returned value only when the
        // run was not cancelled.
        setResult(result);
        return result;
    }

    /**
     * This overload takes the collected results and is separate from Command's onExecutionComplete
     * with no arguments, which still runs after onExecute returns.
     */
    protected Object onExecutionComplete(Map<Command<?, ?>, ResultHolder> commandsResults) {
        return buildResult(commandsResults);
    }

    /**
     * The group's result built from the commands that succeeded; none by default.
     */
    @Nullable
    protected Object buildResult(Map<Command<?, ?>, ResultHolder> successSubCommands) {
        return null;
    }

    /**
     * Cancelling the group cancels all its running commands.
     */
    @Override
    protected void onCancelled() {
        for (ObservableFuture<?> future : futures) {
            future.cancel();
        }
    }

    /**
     * Result of one command of the group; it may be null.
     */
    public static class ResultHolder {

        private final Object result;

        public ResultHolder(Object result) {
            this.result = result;
        }

        public Object getResult() {
            return result;
        }
    }
}
