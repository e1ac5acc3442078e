/*
 * Handles the result of the async database load of push filters and hands a FilterAccessor to the
 * locking sync observer wrapper on every outcome. Only a successful load is also cached in the
 * filters accessor wrapper; failure, cancellation and errors pass a fresh default accessor, so
 * sync continues with all groups disabled and empty lists.
 */
package ru.pelraro.logic.pushfilters;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.logic.sync.DefaultSyncCommandBuilder;
import ru.pelraro.logic.sync.LockingSyncObserverWrapper;
import ru.pelraro.mailbox.cmd.ObservableFuture;

public class LoadFiltersObserver implements ObservableFuture.Observer<AsyncDbHandler.CommonResponse<PushFilterEntity, Integer>> {

    private final LockingSyncObserverWrapper mSyncObserverWrapper;
    private final DefaultSyncCommandBuilder.FiltersAccessorWrapper mFiltersAccessorWrapper;

    public LoadFiltersObserver(LockingSyncObserverWrapper syncObserverWrapper,
                               DefaultSyncCommandBuilder.FiltersAccessorWrapper filtersAccessorWrapper) {
        mSyncObserverWrapper = syncObserverWrapper;
        mFiltersAccessorWrapper = filtersAccessorWrapper;
    }

    @Override
    public void onDone(AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> result) {
        if (DatabaseCommandBase.isSuccessful(result)) {
            // On success the payload is expected to be a FilterAccessor; it is cached before being
            // passed on, so the wrapper already holds it when the sync observer is obtained.
            FilterAccessor accessor = (FilterAccessor) result.getPayload();
            mFiltersAccessorWrapper.setAccessor(accessor);
            mSyncObserverWrapper.obtainObserver(accessor);
        } else {
            // A failed load is not cached, so the wrapper keeps whatever it held before.
            mSyncObserverWrapper.obtainObserver(new FilterAccessor());
        }
    }

    @Override
    public void onCancelled() {
        mSyncObserverWrapper.obtainObserver(new FilterAccessor());
    }

    @Override
    public void onError(Exception e) {
        mSyncObserverWrapper.obtainObserver(new FilterAccessor());
    }
}
