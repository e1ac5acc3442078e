/*
 * Turns a system sync request for an account into a prefetcher event and runs that event's
 * handler. The constructor creates a Handler on the thread that builds the adapter. onPerformSync
 * posts work to that Handler, so the event is read from the extras and handled on that thread's
 * looper, not on the sync thread. performEvent checks the login and finds the active profile for
 * the account. It then builds a mailbox context set to the data manager's current folder and
 * passes it to the handler the event supplies.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.prefetch.PrefetcherManager;
import ru.pelraro.logic.prefetch.PrefetcherStateListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "PrefetcherSyncAdapter")
class PrefetcherSyncAdapter extends AbstractThreadedSyncAdapter {

    private final static Log log = Log.getLog(PrefetcherSyncAdapter.class);

    private final DataManager dataManager;
    private final PrefetcherManager prefetcherManager;
    private final Handler handler;

    public PrefetcherSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        log.d("PrefetcherSyncAdapter");
        dataManager = CommonDataManager.getInstance(context);
        prefetcherManager = Locator.from(context).locate(PrefetcherManager.class);
        handler = new Handler();
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // onPerformSync returns as soon as the runnable is posted, so the sync framework treats
        // the sync as finished before the event runs, and syncResult is never filled in.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A missing event key falls back to MANUAL_SYNC's value; a null from fromInt is
                // skipped by the check below, so unknown codes do nothing.
                final PrefetcherStateListener.PrefetcherEvent event = PrefetcherStateListener.PrefetcherEvent.fromInt(extras.getInt("EXTRA_EVENT_TYPE_KEY", PrefetcherStateListener.PrefetcherEvent.MANUAL_SYNC.getValue()));
                if (event != null) {
                    performEvent(account, extras, event);
                }
            }
        });
    }

    private void performEvent(Account account, Bundle bundle, @NonNull PrefetcherStateListener.PrefetcherEvent event) {
        log.d("event=" + event + " account =" + account.name);
        // An invalid login ends the event silently, before any profile lookup.
        if (!BaseMailboxContext.isValidLogin(getContext(), account.name)) {
            return;
        }

        MailboxProfile profile = findProfile(account.name, dataManager);
        // Null here means the account's login matches no active profile, so the event is dropped.
        if (profile == null) {
            return;
        }
        BaseMailboxContext context = new BaseMailboxContext(profile);
        // The mailbox context starts at the data manager's current folder.
        context.setFolderId(dataManager.getCurrentFolderId());
        // The event chooses the handler type, and the prefetcher is looked up per account rather
        // than shared across accounts.
        PrefetcherEventHandler eventHandler = event.getEventHandler(prefetcherManager.getPrefetcher(account), account, bundle);
        eventHandler.handle(context);
    }

    /**
     * Scans the active profiles in order and returns the first whose login equals the given one
     * exactly. It returns null when none match, including when the list is empty.
     */
    public static MailboxProfile findProfile(String login, DataManager dataManager) {
        List<MailboxProfile> paramsList = dataManager.getActiveProfiles();
        for (MailboxProfile profile : paramsList) {
            if (profile.getLogin().equals(login)) {
                return profile;
            }
        }
        return null;
    }
}
