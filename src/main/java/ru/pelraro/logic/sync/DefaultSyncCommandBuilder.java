/*
 * Builds message-sync commands with the standard request initiator and keeps push filters loaded
 * for builders derived from it. prepare starts a filter load, and its result lands in a wrapper
 * held by this instance. withInitiator passes that same wrapper to each new builder, so filters
 * that arrive later become visible to builders created earlier.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import androidx.annotation.UiThread;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMessagesCommand;
import ru.pelraro.logic.cmd.SyncMessagesOnPush;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;
import ru.pelraro.utils.Locator;

public class DefaultSyncCommandBuilder extends SyncCommandBuilder implements OnFiltersLoadedListener.Subscriber {

    @NotNull
    private final FiltersAccessorWrapper filtersAccessor = new FiltersAccessorWrapper();

    public static SyncCommandBuilder getSyncCommandBuilder(Context context) {
        return Locator.from(context).locate(SyncCommandBuilder.class);
    }

    @UiThread
    public DefaultSyncCommandBuilder(Context context) {
        super(context, RequestInitiator.STANDARD);
    }

    @Override
    public void prepare() {
        subscribeToFilters(getContext());
    }

    protected void subscribeToFilters(Context context) {
        // The load reports back through onFiltersLoaded or onFiltersLoadingFailed on this object.
        CommonDataManager.getInstance(context).loadAllFilters(new OnFiltersLoadedListener(this));
    }

    @Override
    public void onFiltersLoaded(FilterAccessor accessor) {
        filtersAccessor.setAccessor(accessor);
    }

    /**
     * On failure the wrapper keeps whatever accessor it held before, which is null if no load has
     * succeeded.
     */
    @Override
    public void onFiltersLoadingFailed() {
        // do nothing
    }

    @Override
    public SyncCommandBuilder withInitiator(RequestInitiator requestInitiator) {
        return new SyncCommandRequestInitiatedBuilder(getContext(), requestInitiator, filtersAccessor);
    }

    @Override
    public SyncMessagesCommand messagesCommand(LoadMailsParams<Long> params) {
        validateParams(params);
        return new SyncMessagesCommand(getContext(), params);
    }

    @Override
    public SyncMessagesOnPush messagesOnPush(MailboxContext mailbox) {
        // Push sync validates a params object built from the mailbox's current folder, with zero
        // for the two remaining arguments.
        validateParams(new LoadMailsParams(mailbox, mailbox.getFolderId(), 0, 0));
        return new SyncMessagesOnPush(getContext(), mailbox);
    }

    @Override
    public void validateParams(LoadMailsParams params) {
        // Validation only logs the params and never rejects them.
        log.d("mRequestInitiator = " + null + "  params = " + params);
    }

    public FiltersAccessorWrapper getFiltersAccessor() {
        return filtersAccessor;
    }

    public static class FiltersAccessorWrapper {
        /**
         * Volatile, so an accessor written by the filter-load callback is seen by readers on other
         * threads without locking.
         */
        private volatile FilterAccessor accessor;

        public FilterAccessor getAccessor() {
            return accessor;
        }

        public void setAccessor(FilterAccessor accessor) {
            this.accessor = accessor;
        }
    }

}
