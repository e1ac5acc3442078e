package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import ru.pelraro.util.scheduling.Job;

/**
 * Hands the sync manager the adapter of the periodic local push check (authority
 * com.my.mail.local_pushes, which ScheduleLocalPushPollingCmd asks the system to sync): each sync runs
 * PollLocalPushesJob, which loads the new mail of the checked folders of every account. The manifest
 * declares it with the android.content.SyncAdapter action and res/xml/sync_local_pushes.xml.
 */
public class PollLocalPushesSyncAdapterService extends Service {

    private PollLocalPushesSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        syncAdapter = new PollLocalPushesSyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    private static class PollLocalPushesSyncAdapter extends AbstractThreadedSyncAdapter {

        PollLocalPushesSyncAdapter(Context context) {
            super(context, true);
        }

        /**
         * The job polls all accounts at once, whichever account the sync was asked for; it runs on the sync
         * thread until it is done.
         */
        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                                  final SyncResult syncResult) {
            new PollLocalPushesJob().executeWithAwaiting(getContext(), new Job.JobObserver() {
                @Override
                public void onFinished(boolean shouldRetry) {
                    if (shouldRetry) {
                        syncResult.stats.numIoExceptions++;
                    }
                }
            });
        }
    }
}
