/*
 * Clears a message's transaction category and moves it into a target folder when it is elsewhere.
 * It then records and schedules a server sync of the meta-thread category. The group starts with
 * only a message lookup, and onExecuteCommand reads each finished command's result and appends the
 * next step. The steps are lookup, category reset, optional move, meta-thread lookup, pending sync
 * info insert, sync action insert and sync request. The whole run holds the shared object cache
 * lock.
 */
package ru.pelraro.data.cmd.database.sync.categories;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.annotation.CheckForNull;

import org.json.JSONException;

import ru.pelraro.data.cache.DoubledObjectCache;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ChangeMailCategoryCommand;
import ru.pelraro.data.cmd.database.InsertSyncActionToDb;
import ru.pelraro.data.cmd.database.SelectMetaThreadCommand;
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand;
import ru.pelraro.data.cmd.database.sync.base.PendingReferenceCmdFactory;
import ru.pelraro.data.cmd.server.RequestSyncCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.logic.cmd.MoveMailMessageCommand;
import ru.pelraro.logic.cmd.prefetch.SelectMessageCommand;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.util.ReferenceTableStateKeeper;

public class ChangeMetaThreadCommandGroup extends CommandGroup {
    private Context context;
    private boolean enabled;
    private MailboxContext mailboxContext;
    private MailMessage mailMessage;
    private String mailId;
    private DoubledObjectCache objectCache;
    private long targetFolderId;

    public ChangeMetaThreadCommandGroup(Context context, MailboxContext mailboxContext, String mailId, long folderId, boolean enabled) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.mailId = mailId;
        this.targetFolderId = folderId;
        this.enabled = enabled;
        this.objectCache = CommonDataManager.from(this.context).getObjectCache();
        setResult(new CommandStatus.NOT_EXECUTED<>());
        // First step: look up the message by id under the profile login; every later step is
        // appended by onExecuteCommand.
        addCommand(new SelectMessageCommand(context, new AccountAndIDParams<>(mailId, mailboxContext.getProfile().getLogin())));
    }

    @Override
    @Nullable
    protected Object onExecute(ExecutorSelector executorSelector) throws JSONException {
        try {
            // The lock is taken before any step runs and released in finally, so an exception from
            // a step still unlocks the cache.
            this.objectCache.lock();
            return super.onExecute(executorSelector);
        } finally {
            this.objectCache.unlock();
        }
    }

    @Override
    @Nullable
    @CheckForNull
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        // Each step's result is returned unchanged, and the branches below only decide what to
        // append next.
        R onExecuteCommand = super.onExecuteCommand(command, executorSelector);
        if ((command instanceof SelectMessageCommand) && onExecuteCommand != null) {
            AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) onExecuteCommand;
            // A count above 0 means the message was found; it is kept for the folder check and a
            // category reset is queued.
            if (commonResponse.getCount() > 0) {
                this.mailMessage = (MailMessage) commonResponse.getItem();
                addCommand(createChangeCategoryCommand());
                return onExecuteCommand;
            }
        }
        if ((command instanceof ChangeMailCategoryCommand) && onExecuteCommand != null) {
            // A message already in the target folder, or none loaded, skips the move and goes
            // straight to the meta-thread lookup; otherwise it is moved to targetFolderId first.
            if (this.mailMessage == null || this.mailMessage.getFolderId() == this.targetFolderId) {
                addCommand(createSelectMetaThreadCommand());
            } else {
                addCommand(new MoveMailMessageCommand(this.context, this.mailboxContext, ReferenceTableStateKeeper.getInstance(this.context).getRepoFactory(), this.targetFolderId, 4, new String[]{this.mailId}));
            }
        } else if ((command instanceof MoveMailMessageCommand) && (onExecuteCommand instanceof CommandStatus.OK)) {
            addCommand(createSelectMetaThreadCommand());
        } else if ((command instanceof SelectMetaThreadCommand) && onExecuteCommand != null) {
            AsyncDbHandler.CommonResponse commonResponse2 = (AsyncDbHandler.CommonResponse) onExecuteCommand;
            // With a meta-thread found, a pending sync info row is queued carrying the enabled
            // flag, the meta-thread's category, the message id and the login.
            if (commonResponse2.getCount() > 0) {
                MetaThread metaThread = (MetaThread) commonResponse2.getItem();
                addCommand(PendingReferenceCmdFactory.createInsertCommand(this.context, new ChangeMailCategorySyncInfo(Boolean.valueOf(this.enabled), metaThread.getCategory(), null, this.mailId, this.mailboxContext.getProfile().getLogin())));
                return onExecuteCommand;
            }
        } else if ((command instanceof InsertSyncReferenceInfoCommand) && onExecuteCommand != null) {
            AsyncDbHandler.CommonResponse commonResponse3 = (AsyncDbHandler.CommonResponse) onExecuteCommand;
            // The stored sync info's id ties the CHANGE_MAIL_META_THREAD sync action to that row.
            if (commonResponse3.getCount() > 0) {
                addCommand(new InsertSyncActionToDb(this.context, new InsertSyncActionToDb.Params(SyncActionType.CHANGE_MAIL_META_THREAD, ((ChangeMailCategorySyncInfo) commonResponse3.getItem()).getId().intValue(), this.mailboxContext.getProfile().getLogin())));
                return onExecuteCommand;
            }
        } else if ((command instanceof InsertSyncActionToDb) && onExecuteCommand != null) {
            // Last step: queue a sync request for an Account named by the profile login with an
            // empty Bundle; its result appends nothing further.
            Account account = new Account(this.mailboxContext.getProfile().getLogin(), "com.my.mail");
            addCommand(new RequestSyncCommand(this.context, new RequestSyncCommand.Params(account, "com.my.mailbox.content", new Bundle())));
        }
        return onExecuteCommand;
    }

    @NonNull
    private SelectMetaThreadCommand createSelectMetaThreadCommand() {
        return new SelectMetaThreadCommand(this.context, this.targetFolderId);
    }

    @NonNull
    private ChangeMailCategoryCommand createChangeCategoryCommand() {
        // Resets the message's transaction category to NO_CATEGORIES.
        return new ChangeMailCategoryCommand(this.context, new ChangeMailCategoryCommand.Params(MailItemTransactionCategory.NO_CATEGORIES, this.mailId));
    }
}
