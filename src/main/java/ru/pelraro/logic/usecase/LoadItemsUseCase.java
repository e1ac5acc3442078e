/*
 * State is shared across all loads. loadedCount is how many items the local list should hold and
 * is raised with Math.max by loadDefault, refresh and loadRange. hasMore comes from the last local
 * load, and syncedWithServer turns true after the first successful or unchanged server answer.
 * Server requests report to HeadersCallback, which on success reloads the local list. Local loads
 * report to onItemsLoaded, which sends count, items, hasMore and state in one Call. Every listener
 * call passes through deliver, which drops it before observe or after release.
 */
package ru.pelraro.logic.usecase;

import androidx.annotation.NonNull;

import java.util.Collection;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityAction;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.HeaderEventError;
import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.UseCaseAccessor;
import ru.pelraro.logic.repository.LoadEntitiesListener;
import ru.pelraro.logic.repository.MailEntityRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A paged mail list (R is the list as the repository delivers it) of one container: a folder, a
 * thread or a search. The list shows what is stored locally and is brought up to date from the
 * server: the first page on loadDefault, a next page on loadMore, the first page again on refresh.
 * Every change of the stored content reloads the local list with the count loaded so far. While
 * the use case is not cacheable the local list is shown only once the server has answered.
 */
@LogConfig(logLevel = Level.D, logTag = "LoadItemsUseCase")
public class LoadItemsUseCase<ID, R> extends AccessUseCase implements UseCase<LoadItemsUseCase.Listener<R>>, ContentObserver {

    private static final Log LOG = Log.getLog(LoadItemsUseCase.class);

    private final ObservableContent content;
    private final int countPerPage;
    private final ID containerId;
    private final boolean isCacheable;
    private final MailEntityRepository<ID, R> repository;

    /**
     * Null until observe, and deliver checks it, so loads started earlier reach no listener.
     */
    private DataManager.Callback<Listener<R>> callback;
    private int loadedCount;
    /**
     * Starts false and is updated only by local loads, so loadMore is ignored until the first
     * local list has arrived.
     */
    private boolean hasMore;
    /**
     * Never reset to false; once set, onContentChanged reloads even a non-cacheable list, and
     * local loads pass fromServer true.
     */
    private boolean syncedWithServer;
    /**
     * Set by release and cleared by observe, so the same instance can be observed again after a
     * release.
     */
    private boolean released;

    public LoadItemsUseCase(UseCaseAccessor accessor,
                            ObservableContent content,
                            int countPerPage,
                            ID containerId,
                            boolean isCacheable,
                            MailEntityRepository<ID, R> repository) {
        super(accessor);
        this.content = content;
        this.countPerPage = countPerPage;
        this.containerId = containerId;
        this.isCacheable = isCacheable;
        this.repository = repository;
    }

    @Override
    public void observe(DataManager.Callback<Listener<R>> callback) {
        this.callback = callback;
        released = false;
        // Only subscribes and starts no load, so the owner must call loadDefault to get the first
        // page.
        content.observe(this);
    }

    @Override
    public void release() {
        released = true;
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        // The watched content types come from the repository, so they follow whichever repository
        // was passed in.
        return repository.getProjection();
    }

    @Override
    public void onContentChanged() {
        // A non-cacheable list ignores changes until the server has answered once, so no local
        // rows are shown before that.
        if (isCacheable || syncedWithServer) {
            loadLocal(syncedWithServer);
        }
    }

    /**
     * Shows the first page and asks the server for it.
     */
    public void loadDefault() {
        resetOffset();
        // Keeps any larger count from earlier paging: with countPerPage 20 and 60 items loaded it
        // stays 60, while a fresh instance gets 20.
        setLoadedCount(Math.max(loadedCount, countPerPage));
        if (isCacheable) {
            // fromServer is false because this read happens before any server answer for this
            // request.
            loadLocal(false);
        }
        loadHeaders(RequestInitiator.STANDARD, false);
    }

    /**
     * Loads the next page when there is more to load.
     */
    public void loadMore(int visibleItemCount) {
        if (!hasMore) {
            return;
        }
        int from = visibleItemCount;
        // The range starts at the visible count, not at loadedCount: visibleItemCount 40 with
        // countPerPage 20 gives loadRange(40, 60).
        loadRange(from, from + countPerPage);
    }

    /**
     * Asks the server for the first page again, on the user's request.
     */
    public void refresh() {
        // The refreshing indicator is turned on first; it is turned off by deliverRefreshResult
        // when the answer comes, because this request is marked manual.
        deliver(new DataManager.Call<Listener<R>>() {
            @Override
            public void deliver(Listener<R> listener) {
                listener.onRefreshingChanged(true);
            }
        });
        setLoadedCount(Math.max(loadedCount, countPerPage));
        loadHeaders(RequestInitiator.MANUAL, true);
    }

    /**
     * Loads the items from index from (inclusive) to index to (exclusive): the server is asked for
     * them and the local list grows to hold them.
     */
    protected void loadRange(final int from, final int to) {
        // The count only grows: loadRange(15, 35) after 40 items leaves it at 40 but still asks
        // the server for 20 items from index 15.
        setLoadedCount(Math.max(loadedCount, to));
        // The local list is read at once with the new count, before the server has answered.
        loadLocal(syncedWithServer);
        runAccessibilityAction(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                // The repository takes a start and a length, hence to - from; range loads are
                // never manual, so they never touch the refreshing indicator.
                repository.loadHeadersRange(holder, containerId, RequestInitiator.STANDARD, from, to - from,
                        new HeadersCallback(false));
            }
        });
    }

    /**
     * Called when a load starts over from the first page.
     */
    public void resetOffset() {
    }

    protected void setLoadedCount(int loadedCount) {
        // loadDefault, refresh and loadRange all change the count through this method, so an
        // override sees every new value.
        this.loadedCount = loadedCount;
    }

    protected int getLoadedCount() {
        return loadedCount;
    }

    protected ID getContainerId() {
        return containerId;
    }

    /**
     * How many list items the result holds.
     */
    protected int countItems(R result) {
        // Within this class the count only feeds the debug log in onItemsLoaded; a result that is
        // not a Collection counts as 0.
        return result instanceof Collection ? ((Collection<?>) result).size() : 0;
    }

    private void loadHeaders(final RequestInitiator initiator, final boolean manual) {
        runAccessibilityAction(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                // Asks for loadedCount items, so a refresh after paging requests everything loaded
                // so far, not just one page.
                repository.loadHeaders(holder, containerId, initiator, loadedCount, new HeadersCallback(manual));
            }
        });
    }

    private void loadLocal(final boolean fromServer) {
        runAccessibilityAction(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                repository.loadEntities(holder, containerId, fromServer, loadedCount, new LoadEntitiesListener<R>() {
                    @Override
                    public void onEntitiesLoaded(long id, @NonNull R item, boolean fromServer, @NonNull MailItemListState state) {
                        // The first argument from the repository is passed on as the value for
                        // onHeaderUpdated; the listener's own fromServer flag is not used.
                        onItemsLoaded(id, item, state);
                    }
                });
            }
        });
    }

    private void onItemsLoaded(final long countOnServer, final R items, final MailItemListState state) {
        LOG.d("Loaded " + countItems(items) + " items of " + containerId + ", state hasMore=" + state.hasMore());
        // Stored before delivery so loadMore sees the new value even when the call is dropped
        // because no listener is attached.
        hasMore = state.hasMore();
        deliver(new DataManager.Call<Listener<R>>() {
            @Override
            public void deliver(Listener<R> listener) {
                // The listener always hears the count first, then the items, then hasMore and the
                // full state, all in one Call.
                listener.onHeaderUpdated(countOnServer);
                listener.onItemsLoaded(items);
                listener.onHasMoreChanged(state.hasMore());
                listener.onStateChanged(state);
            }
        });
    }

    private void onHeadersLoaded(boolean manual) {
        // Also reached on NOT_MODIFIED, so an unchanged server answer marks the list as synced as
        // well.
        syncedWithServer = true;
        loadLocal(true);
        deliverRefreshResult(manual, RefreshResult.SUCCESS);
    }

    private void onHeadersFailed(boolean manual, HeaderEventError error, boolean canRetry) {
        LOG.d("Headers of " + containerId + " failed: " + error + ", canRetry=" + canRetry);
        switch (error) {
            case NOT_MODIFIED:
                onHeadersLoaded(manual);
                return;
            case FOLDER_ACCESS_DENIED:
                // Access denied means the list can't be shown: the listener gets onError, and a
                // null result below only ends a manual refresh.
                deliver(new DataManager.Call<Listener<R>>() {
                    @Override
                    public void deliver(Listener<R> listener) {
                        listener.onError();
                    }
                });
                deliverRefreshResult(manual, null);
                return;
            case IMAP_ACTIVATION_NOT_READY:
                deliverRefreshResult(manual, RefreshResult.IMAP_ACTIVATION_IN_PROGRESS);
                return;
            case CANCELED:
            case NO_EXECUTED:
                // A request cancelled or not run at all is reported the same way as having no
                // network.
                deliverRefreshResult(manual, RefreshResult.ERROR_NO_NETWORK);
                return;
            default:
                // Any other error falls back on canRetry to choose between the retryable and the
                // unexpected result.
                deliverRefreshResult(manual, canRetry ? RefreshResult.ERROR_CAN_RETRY : RefreshResult.ERROR_UNEXPECTED);
        }
    }

    /**
     * A null result only ends the refreshing state.
     */
    private void deliverRefreshResult(final boolean manual, final RefreshResult result) {
        deliver(new DataManager.Call<Listener<R>>() {
            @Override
            public void deliver(Listener<R> listener) {
                if (result != null) {
                    listener.onRefreshResultChanged(result);
                }
                // Only refresh turned the indicator on, and only its requests carry manual true,
                // so only they turn it off.
                if (manual) {
                    listener.onRefreshingChanged(false);
                }
            }
        });
    }

    private void deliver(DataManager.Call<Listener<R>> call) {
        if (!released && callback != null) {
            callback.handle(call);
        }
    }

    private class HeadersCallback implements DataManager.Callback<DataManager.HeaderEventListener> {

        /**
         * Passed to every outcome so that the refreshing state ends only for the request that
         * started it.
         */
        private final boolean manual;

        HeadersCallback(boolean manual) {
            this.manual = manual;
        }

        @Override
        public void handle(DataManager.Call<DataManager.HeaderEventListener> call) {
            call.deliver(new DataManager.HeaderEventListener() {
                @Override
                public void onHeaderChanged(long messageId) {
                    // Any header change for this request counts as success; messageId is not used.
                    onHeadersLoaded(manual);
                }

                @Override
                public void onHeaderError(HeaderEventError error, boolean canRetry) {
                    onHeadersFailed(manual, error, canRetry);
                }
            });
        }
    }

    /**
     * What a list screen hears about its list.
     */
    public interface Listener<R> {

        /**
         * The number of items the container has on the server.
         */
        void onHeaderUpdated(long loadMoreKey);

        void onItemsLoaded(R result);

        void onStateChanged(MailItemListState state);

        void onHasMoreChanged(boolean hasMore);

        void onRefreshResultChanged(RefreshResult result);

        /**
         * The list can not be loaded at all, as when access to the folder was denied.
         */
        void onError();

        void onRefreshingChanged(boolean isRefreshing);
    }
}
