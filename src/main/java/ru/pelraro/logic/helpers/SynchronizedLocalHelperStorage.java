/*
 * Controls local disk access for helper state. It does one blocking, time-limited read at startup
 * and runs writes in the background on a single worker thread. Because that worker waits for each
 * write command to finish, writes never overlap.
 */
package ru.pelraro.logic.helpers;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SynchronizedLocalHelperStorage")
public class SynchronizedLocalHelperStorage {

    private static final Log log = Log.getLog(SynchronizedLocalHelperStorage.class);
    private final ExecutorSelector executorSelector;
    private final LocalHelpersStorage localStorage;
    private final ThreadPoolExecutor executor;

    public SynchronizedLocalHelperStorage(ExecutorSelector executorSelector, LocalHelpersStorage localStorage) {
        this.executorSelector = executorSelector;
        this.localStorage = localStorage;
        // single worker with a one-slot queue: a newer save replaces a still pending one
        executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    @NonNull
    public HelpersHolder loadHelpersHolder() {
        Map<String, SparseArray<Helper>> state = readLocalHelpers();
        // A failed, timed-out or unparseable read gives null, which becomes an empty map, so the
        // holder never wraps null.
        return new HelpersHolder(state == null ? new HashMap<String, SparseArray<Helper>>() : state);
    }

    @Nullable
    private Map<String, SparseArray<Helper>> readLocalHelpers() {
        try {
            // Waits at most one second; on timeout or failure it logs and returns null, and
            // startup continues with empty state.
            return localStorage.createReadCommand().execute(executorSelector).get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            log.e("Unable to load local helpers info", e);
            return null;
        }
    }

    public void saveHelpers(final HelpersHolder holder) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The map is read from the holder when the task runs, not when it is queued,
                    // so a discarded pending save loses nothing: the next run writes the latest
                    // map.
                    localStorage.createWriteCommand(holder.getHelpers()).execute(executorSelector).get();
                } catch (InterruptedException | ExecutionException e) {
                    log.e("Unable to save local helpers info", e);
                }
            }
        });
    }

}
