/*
 * Maps account names to prefetchers and creates each one on first request with the shared
 * CommonDataManager. Lookup and removal hold the manager's lock. dispatchToAll copies the
 * prefetchers under that lock and applies the event outside it, so an event never holds the
 * manager's lock while inside a prefetcher's synchronized methods.
 */
package ru.pelraro.logic.prefetch;

import android.accounts.Account;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Keeps one Prefetcher per account, created on first request and dropped on logout, and hands
 * environment changes to all of them.
 */
public class PrefetcherManager {

    private final Context context;
    /**
     * Keyed by Account.name, so two Account objects with the same name share one prefetcher.
     */
    private final Map<String, Prefetcher> prefetchers = new HashMap<>();

    public PrefetcherManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized Prefetcher getPrefetcher(Account account) {
        Prefetcher prefetcher = prefetchers.get(account.name);
        if (prefetcher == null) {
            prefetcher = new Prefetcher(context, CommonDataManager.getInstance(context));
            prefetchers.put(account.name, prefetcher);
        }
        return prefetcher;
    }

    public synchronized void removePrefetcher(Account account) {
        // Only the map entry is dropped and nothing is called on the prefetcher. Stopping its
        // prefetch is left to onMailboxClosed or onMailboxExited.
        prefetchers.remove(account.name);
    }

    public void dispatchToAll(ChangeStateEvent event) {
        List<Prefetcher> all;
        synchronized (this) {
            // The copy lets the loop run while getPrefetcher or removePrefetcher change the map. A
            // prefetcher added during the loop misses this event.
            all = new ArrayList<>(prefetchers.values());
        }
        for (Prefetcher prefetcher : all) {
            event.apply(prefetcher);
        }
    }

    /**
     * A change to apply to every prefetcher.
     */
    public interface ChangeStateEvent {
        void apply(Prefetcher prefetcher);
    }
}
