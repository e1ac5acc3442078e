/*
 * Sets a message's transaction category and moves the message to folder id 0 when the folder
 * matcher accepts its current folder. It then records and schedules a server sync of the change.
 * The group starts with a message lookup, and onExecuteCommand appends each next step from the
 * previous result. The steps are category change, optional move, pending sync info insert, sync
 * action insert and sync request. A move that is not OK, or an insert with count 0, appends no
 * further step.
 */
package ru.pelraro.data.cmd.database.sync.categories;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.annotation.CheckForNull;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ChangeMailCategoryCommand;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.InsertSyncActionToDb;
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand;
import ru.pelraro.data.cmd.database.sync.base.PendingReferenceCmdFactory;
import ru.pelraro.data.cmd.server.RequestSyncCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.logic.cmd.MoveMailMessageCommand;
import ru.pelraro.logic.cmd.prefetch.SelectMessageCommand;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.util.FolderMatcher;
import ru.pelraro.util.FolderMatcherImpl;
import ru.pelraro.util.ReferenceTableStateKeeper;

public class ChangeTransactionCategoryCommandGroup extends CommandGroup {
    private MailItemTransactionCategory category;
    private Context context;
    private boolean enabled;
    /**
     * Decides from the message's folder id whether the move step is needed.
     */
    private FolderMatcher folderMatcher;
    private MailboxContext mailboxContext;
    private MailMessage message;
    private String messageId;

    public ChangeTransactionCategoryCommandGroup(Context context, MailboxContext mailboxContext, String messageId, MailItemTransactionCategory mailItemTransactionCategory, boolean enabled) {
        this.context = context;
        this.messageId = messageId;
        this.mailboxContext = mailboxContext;
        this.category = mailItemTransactionCategory;
        this.enabled = enabled;
        this.folderMatcher = new FolderMatcherImpl(this.context);
        setResult(new CommandStatus.NOT_EXECUTED<>());
        // First step: look up the message by id under the profile login.
        addCommand(new SelectMessageCommand(context, new AccountAndIDParams<>(messageId, mailboxContext.getProfile().getLogin())));
    }

    @Override
    @Nullable
    @CheckForNull
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        R onExecuteCommand = super.onExecuteCommand(command, executorSelector);
        if ((command instanceof SelectMessageCommand) && onExecuteCommand != null) {
            AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) onExecuteCommand;
            if (commonResponse.getCount() > 0) {
                // The found message is kept for the folder check after the category change.
                this.message = (MailMessage) commonResponse.getItem();
                addCommand(createChangeCategoryCommand());
                return onExecuteCommand;
            }
        }
        if ((command instanceof ChangeMailCategoryCommand) && onExecuteCommand != null) {
            // Without a loaded message, or when the matcher rejects its folder, the move is
            // skipped and the pending sync info is inserted at once. Otherwise the message goes to
            // folder id 0 and the insert waits for the move's OK.
            if (this.message == null || !this.folderMatcher.matches(this.message.getFolderId())) {
                addCommand(createPendingReferenceCommand());
            } else {
                addCommand(new MoveMailMessageCommand(this.context, this.mailboxContext, ReferenceTableStateKeeper.getInstance(this.context).getRepoFactory(), 0L, 4, new String[]{this.messageId}));
            }
        } else if ((command instanceof MoveMailMessageCommand) && (onExecuteCommand instanceof CommandStatus.OK)) {
            addCommand(createPendingReferenceCommand());
        } else if ((command instanceof InsertSyncReferenceInfoCommand) && onExecuteCommand != null) {
            AsyncDbHandler.CommonResponse commonResponse2 = (AsyncDbHandler.CommonResponse) onExecuteCommand;
            // A count above 0 means the sync info row was stored; its id ties the
            // CHANGE_MAIL_TRANSACTION_CATEGORY action to it.
            if (commonResponse2.getCount() > 0) {
                addCommand(new InsertSyncActionToDb(this.context, new InsertSyncActionToDb.Params(SyncActionType.CHANGE_MAIL_TRANSACTION_CATEGORY, ((ChangeMailCategorySyncInfo) commonResponse2.getItem()).getId().intValue(), this.mailboxContext.getProfile().getLogin())));
                return onExecuteCommand;
            }
        } else if ((command instanceof InsertSyncActionToDb) && onExecuteCommand != null) {
            // Final step: request a sync for an Account named by the profile login with an empty
            // Bundle; its result appends nothing.
            Account account = new Account(this.mailboxContext.getProfile().getLogin(), "com.my.mail");
            addCommand(new RequestSyncCommand(this.context, new RequestSyncCommand.Params(account, "com.my.mailbox.content", new Bundle())));
        }
        return onExecuteCommand;
    }

    @NonNull
    private DatabaseCommandBase createPendingReferenceCommand() {
        return PendingReferenceCmdFactory.createInsertCommand(this.context, new ChangeMailCategorySyncInfo(Boolean.valueOf(this.enabled), this.category.toString(), null, this.messageId, this.mailboxContext.getProfile().getLogin()));
    }

    @NonNull
    private ChangeMailCategoryCommand createChangeCategoryCommand() {
        // Uses the requested category, unlike the reset in the meta-thread flow.
        return new ChangeMailCategoryCommand(this.context, new ChangeMailCategoryCommand.Params(this.category, this.messageId));
    }
}
