/*
 * Base of all commands. execute picks an executor through selectCodeExecutor, submits a
 * CommandCallable that runs onExecute, and observes the returned future with a CommandObserver.
 * The result, the cancelled flag and the future are shared by the caller's thread, the executing
 * thread and any thread that cancels. For that reason the flag is atomic, the result is volatile
 * and the future is guarded by futureLock. Cancelling works both ways: cancel on the command
 * cancels its future, and a cancelled future marks the command cancelled through the observer.
 */
package ru.pelraro.mailbox.cmd;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A unit of work with params P and result R. execute hands the work to the executor that
 * selectCodeExecutor picks; there onExecute runs, its return value becomes the result,
 * onExecutionComplete may still change it, onDone ends the run, and the returned future tells
 * observers how the command ended.
 * <p>
 * Two commands are equal when they are of the same class and have equal params. Under the default
 * reuse policy (ReusePolicy.ByCommand) an executor merges a command into an equal one that is
 * still running, so commands that must never be merged override equals or getReusePolicy.
 */
@LogConfig(logLevel = Level.D, logTag = "Command")
public abstract class Command<P, R> implements Cancelable {

    private static final Log LOG = Log.getLog(Command.class);

    private final P params;
    /**
     * compareAndSet on this flag makes onCancelled run only once, even when the command and its
     * future are both cancelled.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final Object futureLock = new Object();
    private volatile R result;
    @Nullable
    private ObservableFuture<R> future;

    public Command(P params) {
        this.params = params;
    }

    /**
     * The work itself, run on the executor chosen by selectCodeExecutor. The selector is passed on
     * so the work can start other commands. The returned value becomes the result; it is declared
     * as Object because many commands return a CommandStatus wrapping their R.
     */
    @Nullable
    protected abstract Object onExecute(ExecutorSelector selector) throws JSONException;

    @NonNull
    protected abstract CommandExecutor selectCodeExecutor(ExecutorSelector selector);

    @NonNull
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.ByCommand(this);
    }

    public ObservableFuture<R> execute(ExecutorSelector selector) {
        return execute(selector, Priority.MEDIUM);
    }

    public ObservableFuture<R> execute(ExecutorSelector selector, Priority priority) {
        // A command cancelled before it runs runs nothing: submitted, its work could end before the check below
        // cancelled its future, which would then end as done.
        if (isCancelled()) {
            // Here the returned future is done and cancelled at once, and this command's
            // onCancelled has already run.
            return new AlreadyCancelledObservableFuture<>("Command " + getClass().getSimpleName() + " was cancelled");
        }
        CommandExecutor executor = selectCodeExecutor(selector);
        // Only the CommandCallable reaches the executor; the policy and the priority are all the
        // executor sees of the command.
        ObservableFuture<R> future = executor.execute(getReusePolicy(), priority, new CommandCallable(selector));
        synchronized (futureLock) {
            this.future = future;
        }
        // The observer copies the future's result into this command and turns a cancelled future
        // into a call to markCancelled.
        future.observe(Schedulers.immediate(), new CommandObserver());
        // A cancel that came while the code was being submitted has not reached the future yet.
        if (isCancelled()) {
            future.cancel();
        }
        return future;
    }

    public P getParams() {
        return params;
    }

    public R getResult() {
        return result;
    }

    protected void setResult(R result) {
        this.result = result;
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Marks the command cancelled, calls onCancelled and cancels the future of its execution,
     * which interrupts the work if it is running.
     */
    @Override
    public void cancel() {
        ObservableFuture<R> currentFuture;
        synchronized (futureLock) {
            currentFuture = future;
        }
        // The future is read before the flag is set. A future assigned after this read is
        // cancelled by the isCancelled check at the end of execute.
        markCancelled();
        if (currentFuture != null) {
            currentFuture.cancel();
        }
    }

    /**
     * Called on the executing thread after onExecute, once the result is set; an override may
     * replace the result.
     */
    protected void onExecutionComplete() {
    }

    /**
     * Called last on the executing thread when the run ends, also when it failed or was cancelled.
     */
    protected void onDone() {
    }

    /**
     * Called once, when the command or the future of its execution is cancelled, on the thread
     * that cancels. Commands that wait for something release the wait here.
     */
    protected void onCancelled() {
    }

    /**
     * Package-private so that groups can cancel themselves from the executing thread, for example
     * after an interrupt.
     */
    void markCancelled() {
        if (cancelled.compareAndSet(false, true)) {
            LOG.d("Command " + getClass().getSimpleName() + " cancelled");
            onCancelled();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Command<?, ?> that = (Command<?, ?>) o;
        // Params are compared with equals, so two commands of the same class that both have null
        // params are equal.
        return params != null ? params.equals(that.params) : that.params == null;
    }

    @Override
    public int hashCode() {
        int hash = getClass().hashCode();
        // Matches equals: with null params the hash is 31 times the hash code of the class.
        return 31 * hash + (params != null ? params.hashCode() : 0);
    }

    /**
     * Runs the work and stores its return value as the result, unless the command was cancelled
     * meanwhile: a result set in onCancelled is kept then. The future gets the result as it is
     * after onExecutionComplete.
     */
    private class CommandCallable implements Callable<R> {

        private final ExecutorSelector selector;

        CommandCallable(ExecutorSelector selector) {
            this.selector = selector;
        }

        @Override
        @SuppressWarnings("unchecked")
        public R call() throws Exception {
            try {
                Object value = onExecute(selector);
                // If the command was cancelled during onExecute, the value is dropped. The result
                // then stays as it was, which may be null or whatever onCancelled set.
                if (!isCancelled()) {
                    setResult((R) value);
                }
                onExecutionComplete();
                return getResult();
            } finally {
                // Kept in finally so that onDone also runs when onExecute throws; the exception
                // still reaches the future.
                onDone();
            }
        }
    }

    /**
     * Links the command to the future of its execution: a cancelled future cancels the command,
     * and a result delivered by the future becomes the command's result too (the executor may
     * have merged this command into an equal one that did the work).
     */
    private class CommandObserver implements ObservableFuture.Observer<R> {

        @Override
        public void onDone(R value) {
            // A cancelled command keeps its own result rather than the one the future delivered.
            if (!isCancelled()) {
                setResult(value);
            }
        }

        @Override
        public void onError(Exception exception) {
            LOG.e("Command " + Command.this.getClass().getSimpleName() + " failed", exception);
        }

        @Override
        public void onCancelled() {
            markCancelled();
        }
    }
}
