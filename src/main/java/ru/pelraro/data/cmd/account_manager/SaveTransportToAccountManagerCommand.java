/*
 * Stores a mailbox profile's transport type in the account store under the key "transport_type",
 * running on the "IPC" executor. The account is found by the profile's login and the fixed type
 * "com.my.mail". The stored value is the enum constant's name(), so reading it back needs valueOf
 * on the same enum. Returns an EmptyResult.
 */
package ru.pelraro.data.cmd.account_manager;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class SaveTransportToAccountManagerCommand extends Command {

    private final Context context;

    public SaveTransportToAccountManagerCommand(Context context, MailboxProfile params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.selectExecutor("IPC");
    }

    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return saveTransport(selector);
    }

    protected EmptyResult saveTransport(ExecutorSelector selector) {
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        // A null transport type makes name() throw NullPointerException before anything is
        // written.
        accountManager.setAuthTokenAndUserData(new Account(((MailboxProfile) getParams()).getLogin(), "com.my.mail"),
                "transport_type", ((MailboxProfile) getParams()).getTransportType().name());
        return new EmptyResult();
    }

}
