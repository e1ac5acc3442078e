/*
 * Extends the folder check so that, when a batch smart-status response arrives, the folder's meta
 * threads are merged into the database and the account's cached mail items are cleared when the
 * account state commit asks for it. handleResult first lets the base class process the page, then
 * looks up the response section for the requested container. Meta threads are merged only for the
 * root container (id 0) on a limited load, with the range bounded by the keys of the first and
 * last returned items. The server timestamp is stored on the folder only while search history is
 * disabled in the configuration, and subclasses supply getItemKey.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.ClearMailItemsDbCommand;
import ru.pelraro.data.cmd.database.MergeMetaThreads;
import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.RequestMailItemsResult;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.ReferenceTableStateKeeper;

public abstract class CheckNewInFolderWithMetaThreads<T extends Identifier<String>> extends CheckNewInFolder<T> {

    public CheckNewInFolderWithMetaThreads(Context context, LoadMailsParams<Long> loadParams) {
        super(context, loadParams);
    }

    public CheckNewInFolderWithMetaThreads(Context context, LoadMailsParams<Long> loadParams, RequestInitiator initiator) {
        super(context, loadParams, initiator);
    }

    @Override
    protected void setServerTimestamp(MailBoxFolder folder, long time) {
        // With search history enabled, the folder's server last-modified value is left as it was,
        // so this response does not advance it.
        if (!getConfiguration().isSearchHistoryEnabled()) {
            folder.setServerLastModified(time);
        }
    }

    private Configuration getConfiguration() {
        return ConfigurationRepository.getInstance(getContext()).getConfiguration();
    }

    private ReferenceRepoFactory getRepoFactory() {
        return ReferenceTableStateKeeper.getInstance(getContext()).getRepoFactory();
    }

    @Override
    void handleResult(RequestMailItemsResult<T, MailBoxFolder> result) {
        super.handleResult(result);
        // Only batch responses carry per-container content; other result types get only the base
        // handling.
        if (result instanceof BatchSmartStatusCommand.Result) {
            BatchSmartStatusCommand.Result.FoldersContent foldersContent = (BatchSmartStatusCommand.Result.FoldersContent) ((BatchSmartStatusCommand.Result) result)
                    .getContentMap().get(getLoadParams().getContainerId());
            if (foldersContent != null) {
                // Root means container id 0; a zero or negative limit skips the merge, the same
                // rule as hasLimit in the base class.
                if (isContainerRoot() && hasLimit()) {
                    mergeMetaThreads(foldersContent);
                }
                // The boolean returned by updateAccountState decides whether a
                // ClearMailItemsDbCommand is added after the commands added during
                // super.handleResult.
                if (commitAccountState(foldersContent.hasServerChanges())) {
                    addCommand(new ClearMailItemsDbCommand(getContext(), getLoadParams().getAccount(), getRepoFactory()));
                }
            }
        }
    }

    private boolean commitAccountState(boolean hasChanges) {
        return getDataManager().updateAccountState(getLoadParams().getAccount(), hasChanges, null);
    }

    private DefaultDataManagerImpl getDataManager() {
        // The cast assumes CommonDataManager's instance is a DefaultDataManagerImpl; any other
        // implementation throws ClassCastException here.
        return (DefaultDataManagerImpl) CommonDataManager.getInstance(getContext());
    }

    private boolean isContainerRoot() {
        return getLoadParams().getContainerId() == 0;
    }

    private void mergeMetaThreads(BatchSmartStatusCommand.Result.FoldersContent foldersContent) {
        ArrayList list = new ArrayList<>(foldersContent.getItems());
        ArrayList<MetaThread> metaThreads = new ArrayList<>(foldersContent.getMetaThreads());
        // An empty item list yields null for both keys; with a single item both keys come from
        // that same item.
        MergeMetaThreads.Params mergeParams = new MergeMetaThreads.Params(metaThreads, getLoadParams().getAccount(), getFirstItemKey(list), getLastItemKey(list), computeNextOffset());
        addCommand(new MergeMetaThreads(getContext(), mergeParams, getRepoFactory()));
    }

    private String getFirstItemKey(List<T> list) {
        return list.size() > 0 ? getItemKey(list.get(0)) : null;
    }

    private String getLastItemKey(List<T> list) {
        int size = list.size();
        return size > 0 ? getItemKey(list.get(size - 1)) : null;
    }

    protected abstract String getItemKey(T item);
}
