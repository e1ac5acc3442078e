/*
 * Runs a cache controller's start and finish callbacks down a fixed chain of overridable hooks.
 * onStarted reaches track, which does nothing, and onFinished reaches onCommandFinished, which
 * drops the future from the cache through the given ExecutorApi.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

/**
 * Keeps a command's future cached only while it runs: once the command has finished it is
 * removed from the cache, so equal commands are merged only while one of them is running.
 * <p>
 * Subclasses hook into the start with onBeforeExecute or track, and into the end with
 * onAfterExecute, handleExecution or onCommandFinished; each of these by default passes on to the
 * next one, and the last removes the future from the cache.
 */
public class DefaultCacheController extends CacheController {

    @Override
    public void onStarted(Command<?, ?> command, Future<?> future) {
        onBeforeExecute(command, future);
    }

    @Override
    public void onFinished(Command<?, ?> command, Future<?> future, ExecutorApi api) {
        onAfterExecute(command, future, api);
    }

    public void onBeforeExecute(Command<?, ?> command, Future<?> future) {
        track(command, future);
    }

    /**
     * Nothing to track by default.
     */
    public void track(Command<?, ?> command, Future<?> future) {
    }

    public void onAfterExecute(Command<?, ?> command, Future<?> future, ExecutorApi api) {
        handleExecution(command, future, api);
    }

    public void handleExecution(Command<?, ?> command, Future<?> future, ExecutorApi api) {
        onCommandFinished(command, future, api);
    }

    /**
     * An override that calls neither this nor api.removeFromCache leaves the finished future in
     * the cache, where later equal commands would be merged into it.
     */
    public void onCommandFinished(Command<?, ?> command, Future<?> future, ExecutorApi api) {
        api.removeFromCache();
    }
}
