/*
 * Runs one background mail sync described by a Bundle. runSync reads the account, builds a mailbox
 * context for it, and picks a sync command through SyncCommandBuilder from the value of
 * sync_type_extra, using a BACKGROUND initiator. It then blocks until that command has finished.
 * The result is always OK unless the account is missing, which throws IllegalArgumentException, or
 * an unexpected throwable is rethrown.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "OfflineSyncCommand")
public class OfflineSyncCommand extends Command {
    private static final Log LOG = Log.getLog(OfflineSyncCommand.class);

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getDefaultExecutor();
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return runSync(selector);
    }

    /**
     * SEARCH_FOLDER turns smart mode on in the builder; DEFAULT, or no value in the bundle, leaves
     * it off.
     */
    public enum SyncContext {
        DEFAULT, SEARCH_FOLDER
    }

    private final Context context;

    public OfflineSyncCommand(Context context, Bundle bundle) {
        super(bundle);
        this.context = context;
    }

    @Nullable
    protected CommandStatus<?> runSync(ExecutorSelector selector) {
        // Params are cast to Bundle throughout, so this command must be built with a Bundle;
        // bundle_id is only logged.
        LOG.d("Syncing offline changes task with ID " + ((Bundle) getParams()).getInt("bundle_id"));
        Account account = ((Bundle) getParams()).getParcelable("bundle_account");
        if (account == null) {
            LOG.d("Exiting offline changes count with exception");
            throw new IllegalArgumentException("task cannot be executed without account");
        }
        BaseMailboxContext mailboxContext = BaseMailboxContext.createFromAccount(account, context);
        SyncMailItemsCommand syncCommand = buildSyncCommand((Bundle) getParams(), mailboxContext);
        // Blocks the thread running this command until the inner sync command completes or fails.
        awaitCommand(syncCommand, selector);
        LOG.d("Exiting offline changes sync with RESULT_SUCCESS");
        // Reported as OK even when the inner command failed or no sync type matched.
        return new CommandStatus.OK<>();
    }

    private void awaitCommand(SyncMailItemsCommand syncCommand, ExecutorSelector selector) {
        // The command is null when buildSyncCommand matched no sync type.
        if (syncCommand != null) {
            final Future<?> syncMailItemsFuture = syncCommand.execute(selector);
            try {
                syncMailItemsFuture.get();
            } catch (InterruptedException | ExecutionException | CancellationException error) {
                LOG.d("error", error);
            } catch (Throwable throwable) {
                LOG.e("Unexpected error", throwable);
                // Any other throwable is logged and rethrown unchanged.
                throw throwable;
            }
        } else {
            LOG.d("No command will be executed");
        }
    }

    private SyncMailItemsCommand buildSyncCommand(Bundle params, MailboxContext mailboxContext) {
        // A bundle without a sync type is treated as a messages sync.
        String type = params.getString("sync_type_extra", "sync_type_messages");
        SyncCommandBuilder commandBuilder = SyncCommandBuilder.obtain(context)
                .withInitiator(RequestInitiator.BACKGROUND);
        SyncContext smartContext = (SyncContext) params.getSerializable("sync_context_extra");
        commandBuilder.setSmartEnabled(smartContext != null && smartContext == SyncContext.SEARCH_FOLDER);
        if ("sync_type_threads".equals(type)) {
            // A missing folder extra gives folder id 0.
            long folderId = params.getLong("sync_folder_extra", 0);
            LoadMailsParams<Long> loadParams = new LoadMailsParams<>(mailboxContext, folderId, 0, 60);
            return commandBuilder.threadsCommand(loadParams);
        } else if ("sync_type_messages".equals(type)) {
            // The limit is 60 when sync_force_extra is true and 0 otherwise, including when the
            // flag is absent; this branch uses the mailbox context's folder id, not
            // sync_folder_extra.
            int limit = params.getBoolean("sync_force_extra") ? 60 : 0;
            LoadMailsParams<Long> loadParams = new LoadMailsParams<>(mailboxContext, mailboxContext.getFolderId(), 0, limit);
            return commandBuilder.messagesCommand(loadParams);
        } else if ("sync_type_push_messages".equals(type)) {
            // The push variants take only the mailbox context, with no folder or limit.
            return commandBuilder.messagesOnPush(mailboxContext);
        } else if ("sync_type_push_threads".equals(type)) {
            return commandBuilder.threadsOnPush(mailboxContext);
        } else if ("sync_type_common_mail".equals(type)) {
            long folderId = params.getLong("sync_folder_extra", 0);
            LoadMailsParams<Long> loadParams = new LoadMailsParams<>(mailboxContext, folderId, 0, 60);
            return commandBuilder.smartCommand(loadParams);
        } else if ("sync_type_push_common_mail".equals(type)) {
            return commandBuilder.smartOnPush(mailboxContext);
        }
        // An unknown type gives null, which awaitCommand logs and skips.
        return null;
    }
}
