/*
 * Forwards mail sync events to a local-push adapter that is chosen later, and holds every event
 * until that choice has been made. obtainObserver builds the adapter through createAdapter, which
 * opens the single-count latch whether or not an adapter was created. Each SyncObserver callback
 * first waits on the latch and then forwards to the delegate only when it is non-null. The
 * delegate stays null when push is skipped, so a sync then runs with no push side effects.
 * Callbacks that arrive before obtainObserver has run block on their own threads until it does.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import androidx.annotation.WorkerThread;

import java.util.concurrent.CountDownLatch;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.InsertPosition;
import ru.pelraro.data.cmd.database.SyncObserver;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.FilterChecker;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.LocalPushAdapter;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.V, logTag = "LocalPushAdapter")
public class LockingSyncObserverWrapper implements SyncObserver<MailMessage> {

    private final LoadMailsParams<Long> params;
    private final RequestInitiator initiator;
    private final Context context;

    /**
     * Volatile so callback threads read the adapter written by the thread that ran obtainObserver;
     * null means events are dropped.
     */
    private volatile SyncObserver<MailMessage> delegate;
    /**
     * Starts at one and reaches zero on the first createAdapter call; later calls leave it at
     * zero, so waiting only ever happens before the first adapter decision.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);

    public LockingSyncObserverWrapper(Context context, RequestInitiator initiator, LoadMailsParams<Long> params) {
        this.params = params;
        this.initiator = initiator;
        this.context = context;
    }

    @WorkerThread
    public synchronized SyncObserver<MailMessage> obtainObserver(FilterAccessor accessor) {
        return initObserver(accessor);
    }

    /**
     * Each call builds a new adapter and replaces the delegate, so events after a second call go
     * only to the newest adapter.
     */
    SyncObserver<MailMessage> initObserver(FilterAccessor accessor) {
        delegate = createAdapter(accessor);
        return delegate;
    }

    private SyncObserver<MailMessage> createAdapter(FilterAccessor accessor) {
        LocalPushAdapter localPushAdapter;
        FilterChecker filterChecker = new FilterChecker(accessor, params.getAccount());
        // When shouldSkipPush is true the adapter is null and every forwarded event is ignored.
        localPushAdapter = shouldSkipPush(filterChecker) ? null
                : new LocalPushAdapter(Locator.from(context).locate(PushMessagesTransport.class));
        // Counted down on both branches, so a skipped push still releases the callbacks waiting in
        // awaitReady.
        readyLatch.countDown();
        return localPushAdapter;
    }

    private boolean shouldSkipPush(FilterChecker filterChecker) {
        // Push is skipped when the filter checker lists this container id, when the sync was
        // started manually, or when the configuration allows zero accounts; any one of these is
        // enough.
        return filterChecker.containsId(params.getContainerId()) || initiator == RequestInitiator.MANUAL || ConfigurationRepository.getInstance(context).getConfiguration().getMaxAccounts() == 0;
    }

    @Override
    public void onSyncStarted() {
        awaitReady();
        if (delegate != null) {
            delegate.onSyncStarted();
        }
    }

    @Override
    public void onItemInserted(MailMessage item, InsertPosition mode) {
        awaitReady();
        if (delegate != null) {
            delegate.onItemInserted(item, mode);
        }
    }

    @Override
    public void onItemDeleted(MailMessage deletedItem) {
        awaitReady();
        if (delegate != null) {
            delegate.onItemDeleted(deletedItem);
        }
    }

    @Override
    public void onItemChanged(MailMessage prevItem, MailMessage replacement) {
        awaitReady();
        if (delegate != null) {
            delegate.onItemChanged(prevItem, replacement);
        }
    }

    @Override
    public void onSyncFinished() {
        awaitReady();

        if (delegate != null) {
            delegate.onSyncFinished();
        }
    }

    /**
     * An interrupt is swallowed and the caller continues without the latch having opened, in which
     * case the delegate may still be null and the event is dropped.
     */
    private void awaitReady() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            //ignore
        }
    }
}
