/*
 * Lets a DelayTask cancel outstanding SyncMailItemsCommand work. Futures of SyncMailItemsCommand
 * are collected; tracking a DelayTask cancels the previous pending DelayTask and every collected
 * sync future, with interruption. When any command finishes, its future is dropped, the pending
 * slot is cleared if it held that command, and the default controller handling follows. One lock
 * guards all of this state.
 */
package ru.pelraro.arbiter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.data.cmd.DelayTask;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.mailbox.cmd.CacheController;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.DefaultCacheController;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SyncCacheController")
public class SyncCacheController extends DefaultCacheController {

    private static final Log log = Log.getLog(SyncCacheController.class);
    private final Lock lock = new ReentrantLock();
    private final Set<Future<?>> futures = new HashSet<>();
    /**
     * Holds the latest DelayTask and its future; the command is compared by identity when commands
     * finish.
     */
    private Command<?, ?> pendingCommand;
    private Future<?> pendingFuture;

    @Override
    public void track(Command<?, ?> command, Future<?> future) {
        lock.lock();
        try {
            if (command instanceof SyncMailItemsCommand) {
                futures.add(future);
            } else if (command instanceof DelayTask) {
                if (pendingFuture != null) {
                    pendingFuture.cancel(true);
                }
                pendingCommand = command;
                pendingFuture = future;
                cancelSyncFutures();
            }
        } finally {
            lock.unlock();
        }
    }

    private void cancelSyncFutures() {
        if (!futures.isEmpty()) {
            // A copy is iterated and the set is cleared afterwards, so cancelled futures are
            // dropped whether or not their commands report finishing.
            for (Future<?> syncFuture : new ArrayList<>(futures)) {
                syncFuture.cancel(true);
            }
            futures.clear();
        }
    }

    @Override
    public void onCommandFinished(Command<?, ?> command, Future<?> future, CacheController.ExecutorApi executorApi) {
        lock.lock();
        try {
            futures.remove(future);
            if (pendingCommand == command) {
                pendingCommand = null;
                pendingFuture = null;
            }

            super.onCommandFinished(command, future, executorApi);
        } finally {
            lock.unlock();
        }
    }
}
