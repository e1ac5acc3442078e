/*
 * Sequential group. The group is itself a command run on the group executor, and its onExecute
 * drains a synchronized queue, starting one command and blocking on its future before polling the
 * next. currentCommand and currentFuture are volatile because onCancelled reads them on the
 * cancelling thread. A cancel stops the loop at its next check and cancels the future of the
 * running command.
 */
package ru.pelraro.mailbox.cmd;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs its commands one after another on the group executor, each on the executor the command
 * selects, waiting for each to finish before the next starts. onExecuteCommand is called for each
 * command and returns its result, so subclasses can react to it: set the group's result, add more
 * commands (they run in this same pass) or remove the remaining ones. When the queue is empty, or
 * the group is cancelled, the run ends; the group's result is what was set with setResult, and
 * onExecutionComplete may still set the final one.
 */
@LogConfig(logLevel = Level.D, logTag = "CommandGroup")
public class CommandGroup extends Command<Void, Object> {

    private static final Log LOG = Log.getLog(CommandGroup.class);

    /**
     * Guarded by its own monitor, since commands may be added or removed from other threads while
     * the group runs.
     */
    private final LinkedList<Command<?, ?>> commands = new LinkedList<>();
    @Nullable
    private volatile ObservableFuture<?> currentFuture;
    @Nullable
    private volatile Command<?, ?> currentCommand;

    public CommandGroup() {
        // With null params, any two groups of the same class are equal and share a hash code.
        super(null);
    }

    public void addCommand(Command<?, ?> command) {
        synchronized (commands) {
            commands.add(command);
        }
    }

    /**
     * The command runs before all commands still waiting in the queue.
     */
    public void addCommandAtFront(Command<?, ?> command) {
        synchronized (commands) {
            commands.addFirst(command);
        }
    }

    /**
     * Drops the commands that have not started yet; the running one finishes.
     */
    public void removeAllCommands() {
        synchronized (commands) {
            commands.clear();
        }
    }

    /**
     * Whether commands are still waiting in the queue; the running one is not counted.
     */
    public boolean hasMoreCommands() {
        synchronized (commands) {
            return !commands.isEmpty();
        }
    }

    /**
     * The command that is running, or the last one that ran; null before the first starts.
     */
    @Nullable
    public Command<?, ?> getCurrentCommand() {
        return currentCommand;
    }

    @Nullable
    Command<?, ?> pollCommand() {
        synchronized (commands) {
            return commands.poll();
        }
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getGroupExecutor();
    }

    /**
     * A JSONException from onExecuteCommand ends the group with that error.
     */
    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) throws JSONException {
        // The cancel flag is checked before each poll, so the commands left in the queue never
        // start after a cancel.
        while (!isCancelled()) {
            Command<?, ?> command = pollCommand();
            if (command == null) {
                break;
            }
            // The return value is not used here; overrides use it to set the result or to change
            // the queue.
            onExecuteCommand(command, selector);
        }
        // Returns whatever subclasses stored with setResult, or null if none did.
        return getResult();
    }

    /**
     * Runs the command, waits for it and returns its result, or null if it failed or was
     * cancelled.
     */
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        currentCommand = command;
        // The command runs on the executor it selects itself; the group's task only waits for it.
        ObservableFuture<T> future = command.execute(selector);
        currentFuture = future;
        // The group may have been cancelled before the command's future was known here.
        if (isCancelled()) {
            future.cancel();
        }
        return getResultFromFuture(future);
    }

    /**
     * Waits for the future. A failed or cancelled command gives null; an interrupt means the
     * group's own task was cancelled, so the group stops after this command.
     */
    @Nullable
    protected <T> T getResultFromFuture(Future<T> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            LOG.w("Interrupted while waiting for a command of the group");
            // Sets the flag, which ends the loop in onExecute and cancels the current future
            // through onCancelled.
            markCancelled();
        } catch (ExecutionException e) {
            LOG.e("Command of the group failed", e.getCause());
        } catch (CancellationException e) {
            LOG.d("Command of the group was cancelled");
        }
        return null;
    }

    /**
     * Cancelling the group cancels the command that is running.
     */
    @Override
    protected void onCancelled() {
        // Read once into a local, so that a concurrent onExecuteCommand cannot swap the future
        // between the null check and the call.
        ObservableFuture<?> future = currentFuture;
        if (future != null) {
            future.cancel();
        }
    }
}
