/*
 * Removes one periodic sync, the one under the local-pushes authority, from each account that
 * RequestSyncCommand.resolveAccounts returns for this context with a null second argument, and
 * then reports OK. The work runs on the executor that the selector hands out under the name "IPC".
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

/**
 * Stops the periodic check for local pushes (the sync adapter "com.my.mail.local_pushes") of
 * every account of the app.
 */
public class CancelSyncLocalPushesCommand extends Command<Void, CommandStatus<?>> {

    /**
     * Authority under which the periodic sync was registered. It is package-private, so other
     * classes of this package can read the same value.
     */
    static final String AUTHORITY_LOCAL_PUSHES = "com.my.mail.local_pushes";

    private final Context context;

    public CancelSyncLocalPushesCommand(Context context) {
        // The base command gets no params. Everything the command needs comes from the context.
        super(null);
        this.context = context;
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        for (Account account : RequestSyncCommand.resolveAccounts(context, null)) {
            // removePeriodicSync matches a sync by account, authority and extras, so this empty
            // Bundle only removes a periodic sync that was added with empty extras.
            ContentResolver.removePeriodicSync(account, AUTHORITY_LOCAL_PUSHES, new Bundle());
        }
        return new CommandStatus.OK<>();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // The executor is picked by name from the selector.
        return selector.getExecutor("IPC");
    }
}
