/*
 * Folder layer of the check-new flow, fixing ids to Long and containers to MailBoxFolder.
 * Subclasses supply a folder list through setFolders. When the command ends successful, not
 * cancelled and not NOT_MODIFIED, onDone sums the unread counts of those folders and stores the
 * total for the account. A BatchSmartStatusCommand.Result for a qualifying system folder on the
 * first page queues an UpdateMetaThreadsDbCmd.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.pelraro.data.cmd.database.metathreads.UpdateMetaThreadsDbCmd;
import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.RequestMailItemsResult;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CheckNewInAllFolders")
public abstract class CheckNewInFolder<T extends Identifier<String>> extends CheckNewItemsBase<T, Long, MailBoxFolder> {
    private final static Log log = Log.getLog(CheckNewInFolder.class);

    /**
     * Starts empty, so onDone skips the unread update unless setFolders supplied a non-empty list.
     * setFolders replaces the reference without copying it.
     */
    private List<MailBoxFolder> folders = new LinkedList<>();

    public CheckNewInFolder(Context context, LoadMailsParams<Long> params) {
        super(context, params);
    }

    public CheckNewInFolder(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @Override
    protected void onDone() {
        // The unread total is stored before the superclass onDone runs. A NOT_MODIFIED or failed
        // run leaves the stored count untouched.
        if (!isCancelled() && isSuccessful() && !wasNotModified() && folders.size() > 0) {
            int unreadCount = CommonDataManager.getInstance(getContext()).sumUnreadCount(folders);
            CommonDataManager.getInstance(getContext()).updateUnreadCount(context, getLoadParams().getAccount(), unreadCount);
            log.d("Total unread for " + getLoadParams().getAccount() + " - " + unreadCount);
        }
        super.onDone();
    }

    protected void setFolders(List<MailBoxFolder> folders) {
        this.folders = folders;
    }

    @Override
    protected void setServerTimestamp(MailBoxFolder container, long serverLastModified) {
        container.setServerLastModified(serverLastModified);
    }

    @Override
    void handleResult(RequestMailItemsResult<T, MailBoxFolder> result) {
        super.handleResult(result);
        if (result instanceof BatchSmartStatusCommand.Result) {
            // Both conditions must hold: a non-null system container with a known user and the
            // reset-counter flag, and then, inside the called method, offset 0.
            if (createFallbackCommand()) {
                isImapActivationNotReady();
            }
        }
    }

    private boolean createFallbackCommand() {
        final MailBoxFolder container = getContainer();
        return container != null && container.isSystem() &&
                getLoadParams().isUserKnown() && getLoadParams().shouldResetNewEmailsCounter();
    }

    private void isImapActivationNotReady() {
        // Only the first page (offset 0) queues the meta-thread update, so later pages do not
        // repeat it.
        if (getLoadParams().getOffset() == 0) {
            UpdateMetaThreadsDbCmd.Params params = new UpdateMetaThreadsDbCmd.Params(getLogin(),
                    getLoadParams().getContainerId());
            addCommand(new UpdateMetaThreadsDbCmd(getContext(), params));
        }
    }

}
