/*
 * Hook for the executor's future cache. The executor tells the controller when a ByCommand task
 * starts and when it ends, and the controller decides through ExecutorApi when the entry goes.
 * Through that same API it can also start follow-up commands.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

/**
 * Decides how long the future of a command submitted with ReusePolicy.ByCommand stays in the
 * executor's cache. While it is cached, an equal command submitted to that executor gets this
 * future instead of running again. One instance per controller class is shared by all executors.
 */
public abstract class CacheController {

    /**
     * Called when the command's task is handed to the pool.
     */
    public abstract void onStarted(Command<?, ?> command, Future<?> future);

    /**
     * Called once when the command's task has finished, was cancelled or failed.
     */
    public abstract void onFinished(Command<?, ?> command, Future<?> future, ExecutorApi api);

    /**
     * What the executor that ran the command lets its controller do. Controllers call the removal
     * and the execution under several names; release and dropResult forward to removeFromCache,
     * execute forwards to executeCommand.
     */
    public interface ExecutorApi {

        /**
         * Drops the command's future from the executor's cache, so an equal command runs again.
         */
        void removeFromCache();

        /**
         * Runs another command with the executor's selector.
         */
        void executeCommand(Command<?, ?> command);

        /**
         * The three defaults only rename calls, so an implementation that overrides
         * removeFromCache and executeCommand provides all five.
         */
        default void release() {
            removeFromCache();
        }

        default void dropResult() {
            removeFromCache();
        }

        default void execute(Command<?, ?> command) {
            executeCommand(command);
        }
    }
}
