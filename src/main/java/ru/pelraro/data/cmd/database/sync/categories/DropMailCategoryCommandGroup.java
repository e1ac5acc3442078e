/*
 * Every command of the group passes through onExecuteCommand, and the next step is appended only
 * from there after its predecessor's response is inspected, so the group is a linear chain driven
 * by results. The login of the mailbox profile ties every step to one account, and the enabled
 * flag goes unchanged into the sync record.
 */
package ru.pelraro.data.cmd.database.sync.categories;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import javax.annotation.CheckForNull;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DropMessageTransactionCategory;
import ru.pelraro.data.cmd.database.InsertSyncActionToDb;
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand;
import ru.pelraro.data.cmd.database.sync.base.PendingReferenceCmdFactory;
import ru.pelraro.data.cmd.server.RequestSyncCommand;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;

/**
 * Chain: drop the transaction category of the message locally, store a pending sync record
 * marked as a category drop, queue the sync action and request a sync. Each step is added only
 * when the previous one succeeded.
 */
public class DropMailCategoryCommandGroup extends CommandGroup {
    private final Context context;
    private final MailboxContext mailboxContext;
    private final String mailId;
    /**
     * Used only for the sync record; the local drop command does not receive it.
     */
    private final boolean enabled;

    public DropMailCategoryCommandGroup(Context context, MailboxContext mailboxContext, String mailId, boolean enabled) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.mailId = mailId;
        this.enabled = enabled;
        // Stays NOT_EXECUTED unless a later command sets a result.
        setResult(new CommandStatus.NOT_EXECUTED<>());
        // Only the first step is queued up front; the rest are appended as results arrive.
        addCommand(new DropMessageTransactionCategory(context, new AccountAndIDParams<>(mailId, mailboxContext.getProfile().getLogin())));
    }

    @Override
    @Nullable
    @CheckForNull
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        // The command runs through the base class first, and its response is returned unchanged
        // whatever gets appended.
        R onExecuteCommand = super.onExecuteCommand(command, executorSelector);
        if ((command instanceof DropMessageTransactionCategory) && onExecuteCommand != null) {
            // A response holding an exception ends the chain here, so nothing is recorded for
            // sync.
            if (!((AsyncDbHandler.CommonResponse) onExecuteCommand).hasException()) {
                // Boolean.TRUE in the third position marks the record as a category drop; the
                // second argument is passed as null.
                addCommand(PendingReferenceCmdFactory.createInsertCommand(this.context, new ChangeMailCategorySyncInfo(Boolean.valueOf(this.enabled), null, Boolean.TRUE, this.mailId, this.mailboxContext.getProfile().getLogin())));
            }
        } else if ((command instanceof InsertSyncReferenceInfoCommand) && onExecuteCommand != null) {
            AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) onExecuteCommand;
            // A count of 0 means no record was stored, so no sync action is queued. Otherwise the
            // stored record's id links the action to it.
            if (commonResponse.getCount() > 0) {
                addCommand(new InsertSyncActionToDb(this.context, new InsertSyncActionToDb.Params(SyncActionType.DROP_MAIL_CATEGORY, ((ChangeMailCategorySyncInfo) commonResponse.getItem()).getId().intValue(), this.mailboxContext.getProfile().getLogin())));
            }
        } else if ((command instanceof InsertSyncActionToDb) && onExecuteCommand != null) {
            // Any non-null result from the action insert leads to a sync request for the Android
            // account built from the login.
            Account account = new Account(this.mailboxContext.getProfile().getLogin(), "com.my.mail");
            // The empty Bundle gives the sync request no extras.
            addCommand(new RequestSyncCommand(this.context, new RequestSyncCommand.Params(account, "com.my.mailbox.content", new Bundle())));
        }
        return onExecuteCommand;
    }
}
