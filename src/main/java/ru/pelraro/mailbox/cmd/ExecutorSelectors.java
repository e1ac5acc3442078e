/*
 * Supplies one process-wide ExecutorSelector whose named and group executors are all the same
 * SimpleCommandExecutor, backed by a cached thread pool that is created when the class first
 * loads.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executors;

/**
 * The selector for code that has no request arbiter at hand: every named executor and the group
 * executor hand the code to one shared cached thread pool, so commands started from another
 * command's thread never wait for a free thread.
 */
public class ExecutorSelectors {

    private static final ExecutorSelector DEFAULT_SELECTOR = new DefaultSelector();

    private ExecutorSelectors() {
    }

    public static ExecutorSelector defaultSelector() {
        return DEFAULT_SELECTOR;
    }

    public static ExecutorSelector getDefaultSelector() {
        return DEFAULT_SELECTOR;
    }

    private static class DefaultSelector implements ExecutorSelector {

        /**
         * A cached pool starts a new thread whenever none is idle and lets idle threads end after
         * a while, so the number of threads has no bound.
         */
        private final CommandExecutor executor = new SimpleCommandExecutor(Executors.newCachedThreadPool());

        @Override
        public CommandExecutor getExecutor(String name) {
            return executor;
        }

        @Override
        public CommandExecutor getGroupExecutor() {
            return executor;
        }
    }
}
