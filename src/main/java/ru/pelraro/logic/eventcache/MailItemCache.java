/*
 * Caches every value the mail item loading use case reports to its listener, with one CacheField
 * per callback. wrapListener returns a listener that passes each callback through its field, and
 * the wrapped listener is called only when that value changes. notifyListener replays all cached
 * values in a fixed order, and clear empties every field. onError is the exception: it is passed
 * straight through, is not cached, and is never replayed.
 */
package ru.pelraro.logic.eventcache;

import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.eventcache.descriptor.FieldDescriptor;
import ru.pelraro.logic.usecase.LoadItemsUseCase;
import ru.pelraro.util.log.Log;

public class MailItemCache<R> implements EventDataCache<LoadItemsUseCase.Listener<R>> {

    /**
     * Boxes the long counter to Long and uses the default descriptor, so the same counter reported
     * twice in a row triggers onHeaderUpdated only once.
     */
    private final CacheField<Long, LoadItemsUseCase.Listener<R>> counterOnServer = new CacheField<Long, LoadItemsUseCase.Listener<R>>("counter on server", new Updater<Long, LoadItemsUseCase.Listener<R>>() {
        @Override
        public void update(LoadItemsUseCase.Listener<R> listener, Long aLong) {
            listener.onHeaderUpdated(aLong);
        }
    });
    /**
     * The only field whose descriptor comes from the caller. It is therefore built in the
     * constructor rather than at declaration, because the descriptor is not known until then.
     */
    private final CacheField<R, LoadItemsUseCase.Listener<R>> mailItems;
    /**
     * The has-more flag is boxed to Boolean. Repeating the same flag is suppressed, while a switch
     * between true and false is always forwarded.
     */
    private final CacheField<Boolean, LoadItemsUseCase.Listener<R>> keepOnAppending = new CacheField<Boolean, LoadItemsUseCase.Listener<R>>("keep on appending", new Updater<Boolean, LoadItemsUseCase.Listener<R>>() {
        @Override
        public void update(LoadItemsUseCase.Listener<R> listener, Boolean aBoolean) {
            listener.onHasMoreChanged(aBoolean);
        }
    });
    private final CacheField<RefreshResult, LoadItemsUseCase.Listener<R>> refreshResult = new CacheField<RefreshResult, LoadItemsUseCase.Listener<R>>("refresh result", new Updater<RefreshResult, LoadItemsUseCase.Listener<R>>() {

        @Override
        public void update(LoadItemsUseCase.Listener<R> rListener, RefreshResult refreshResult) {
            rListener.onRefreshResultChanged(refreshResult);
        }
    });
    private final CacheField<Boolean, LoadItemsUseCase.Listener<R>> refreshingState = new CacheField<Boolean, LoadItemsUseCase.Listener<R>>("refreshing state", new Updater<Boolean, LoadItemsUseCase.Listener<R>>() {
        @Override
        public void update(LoadItemsUseCase.Listener<R> rListener, Boolean aBoolean) {
            rListener.onRefreshingChanged(aBoolean);
        }
    });
    private final CacheField<MailItemListState, LoadItemsUseCase.Listener<R>> mailListState = new CacheField<MailItemListState, LoadItemsUseCase.Listener<R>>("mail list state", new Updater<MailItemListState, LoadItemsUseCase.Listener<R>>() {
        @Override
        public void update(LoadItemsUseCase.Listener<R> listener, MailItemListState mailItemListState) {
            listener.onStateChanged(mailItemListState);
        }
    });

    @Override
    public void notifyListener(Log log, LoadItemsUseCase.Listener<R> l) {
        notifyCached(log, l);
    }

    @Override
    public LoadItemsUseCase.Listener<R> wrapListener(final Log log, final LoadItemsUseCase.Listener<R> listener) {
        return createListener(log, listener);
    }

    /**
     * The descriptor decides how the item collection of type R is hashed, compared and copied, and
     * so when onItemsLoaded fires.
     */
    public MailItemCache(FieldDescriptor<R> descriptor) {
        this.mailItems = new CacheField<R, LoadItemsUseCase.Listener<R>>("mail items", descriptor, new Updater<R, LoadItemsUseCase.Listener<R>>() {
            @Override
            public void update(LoadItemsUseCase.Listener<R> listener, R mailMessages) {
                listener.onItemsLoaded(mailMessages);
            }
        });
    }

    public LoadItemsUseCase.Listener<R> createListener(final Log log, final LoadItemsUseCase.Listener<R> listener) {
        return new LoadItemsUseCase.Listener<R>() {

            @Override
            public void onHeaderUpdated(long counterOnServerValue) {
                counterOnServer.updateValue(log, listener, counterOnServerValue);
            }

            @Override
            public void onItemsLoaded(R items) {
                // The updater receives the descriptor's copy of the items, not the items object
                // passed in here.
                mailItems.updateValue(log, listener, items);
            }

            @Override
            public void onStateChanged(MailItemListState state) {
                mailListState.updateValue(log, listener, state);
            }

            @Override
            public void onHasMoreChanged(boolean hasMore) {
                keepOnAppending.updateValue(log, listener, hasMore);
            }

            @Override
            public void onRefreshResultChanged(RefreshResult refreshResultValue) {
                refreshResult.updateValue(log, listener, refreshResultValue);
            }

            @Override
            public void onRefreshingChanged(boolean isRefreshing) {
                // Reporting refreshing true twice in a row forwards only the first report. A later
                // false is forwarded because it differs from the cached true.
                refreshingState.updateValue(log, listener, isRefreshing);
            }

            // Errors bypass the cache. Every error reaches the wrapped listener, and notifyCached
            // never repeats one.
            @Override
            public void onError() {
                listener.onError();
            }
        };
    }

    public void notifyCached(Log log, LoadItemsUseCase.Listener<R> l) {
        // The replay order is: server counter, items, has-more flag, refresh result, refreshing
        // flag, then list state. Fields with no cached value are skipped, so a listener may see
        // only some of these callbacks.
        counterOnServer.notifyCached(log, l);
        mailItems.notifyCached(log, l);
        keepOnAppending.notifyCached(log, l);
        refreshResult.notifyCached(log, l);
        refreshingState.notifyCached(log, l);
        mailListState.notifyCached(log, l);
    }

    @Override
    public void clear(Log log) {
        // Every field is reset. The next report of each value is then forwarded even if it equals
        // the value cached before the clear.
        counterOnServer.clear(log);
        mailItems.clear(log);
        keepOnAppending.clear(log);
        refreshResult.clear(log);
        refreshingState.clear(log);
        mailListState.clear(log);
    }
}
