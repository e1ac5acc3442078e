package ru.pelraro.logic.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync manager the PrefetcherSyncAdapter, which runs the offline prefetch events of an
 * account (authority com.my.mailbox.offline). The manifest declares it with the
 * android.content.SyncAdapter action and res/xml/sync_offline.xml, and Content with
 * res/xml/sync_content.xml.
 */
public class PrefetcherSyncAdapterService extends Service {

    private PrefetcherSyncAdapter syncAdapter;

    /**
     * Runs on the main thread, so the adapter posts its events to the main looper.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        syncAdapter = new PrefetcherSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    /**
     * The same adapter for the authority com.my.mailbox.content, whose syncs the prefetcher's events
     * (PrefetcherStateListener) and the folder and category changes ask for.
     */
    public static class Content extends PrefetcherSyncAdapterService {
    }
}
