/*
 * Loads push filters through a PushFiltersLoader and keeps the latest FilterAccessor. The update
 * listener is notified only when a newly loaded accessor differs from the one held.
 * startFiltersLoader must run first: it creates the loader and a change observer and registers the
 * observer with the data manager. Until then refreshFilters and the register and unregister calls
 * do nothing. findFolderFilter searches the held accessor's folder filters for an item whose
 * account and id match the folder.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import androidx.annotation.NonNull;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.ui.fragments.settings.PushFiltersLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "PushFilterDelegate")
public class PushFilterDelegate implements OnFiltersLoadedListener.Subscriber {

    private static final Log log = Log.getLog(PushFilterDelegate.class);

    /**
     * The loader, observer and accessor are null until startFiltersLoader or the first
     * onFiltersLoaded call sets them.
     */
    @Nullable
    private PushFiltersLoader filtersLoader;
    @Nullable
    private PushFilterChangedObserver changeObserver;
    @Nullable
    private FilterAccessor filterAccessor;
    @NonNull
    private final CommonDataManager dataManager;
    @NonNull
    private final PushFilterUpdateListener updateListener;

    public PushFilterDelegate(Context context, @NonNull PushFilterUpdateListener updateListener) {
        this.updateListener = updateListener;
        dataManager = CommonDataManager.getInstance(context);
    }

    /**
     * Unregistering keeps the observer, so registerFiltersObserver can add the same one back
     * later.
     */
    public void unregisterFiltersObserver() {
        if (changeObserver != null) {
            dataManager.unregisterResourceObserver(changeObserver);
        }
    }

    public void registerFiltersObserver() {
        if (changeObserver != null) {
            dataManager.registerResourceObserver(changeObserver);
        }
    }

    @Override
    public void onFiltersLoaded(FilterAccessor filterAccessor) {
        // A changed result replaces the held accessor before the listener runs, so the listener
        // already sees the new filters through findFolderFilter.
        if (isFiltersChanged(filterAccessor)) {
            this.filterAccessor = filterAccessor;
            updateListener.onPushFiltersUpdated();
        }
    }

    private boolean isFiltersChanged(@Nullable FilterAccessor filterAccessor) {
        // True when a non-null result differs from the held accessor by equals, or when null
        // arrives while one is held. An equal result, or null while nothing is held, is not a
        // change.
        return (filterAccessor != null && !filterAccessor.equals(this.filterAccessor)) || (filterAccessor == null && this.filterAccessor != null);
    }

    @Override
    public void onFiltersLoadingFailed() {
        log.w("Cant load push filters");
    }

    @Nullable
    public PushFilter findFolderFilter(MailBoxFolder folder) {
        // Returns null when no accessor has been loaded yet or when no folder filter matches.
        return filterAccessor != null
                ? IterableUtils.find(filterAccessor.get(PushFilter.Type.FOLDER), new PushFilterItemPredicate(folder))
                : null;
    }

    public void startFiltersLoader() {
        // Only the first call creates the loader and observer and registers the observer; later
        // calls just resubscribe to reload.
        if (filtersLoader == null) {
            filtersLoader = new PushFiltersLoader(this, dataManager);
            changeObserver = PushFilterChangedObserver.createFiltersChangeObserver(filtersLoader);
            registerFiltersObserver();
        }
        filtersLoader.subscribe();
    }

    public void refreshFilters() {
        if (filtersLoader != null) {
            filtersLoader.subscribe();
        }
    }

    interface PushFilterUpdateListener {
        void onPushFiltersUpdated();
    }

    /**
     * Raw Predicate: evaluate casts each element to PushFilterItem, so any other element type
     * throws ClassCastException.
     */
    private static class PushFilterItemPredicate implements Predicate {
        private final MailBoxFolder folder;

        public PushFilterItemPredicate(MailBoxFolder folder) {
            this.folder = folder;
        }

        @Override
        public boolean evaluate(Object object) {
            return matchesFolder((PushFilterItem) object);
        }

        public boolean matchesFolder(PushFilterItem item) {
            // Both the item's account and its id must equal the folder's account name and id.
            return item.getAccount().equals(folder.getAccountName()) && item.getItemId().equals(folder.getId());
        }
    }
}
