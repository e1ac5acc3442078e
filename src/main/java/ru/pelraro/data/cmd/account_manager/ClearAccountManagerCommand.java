/*
 * Removes a mail account from the account store, as a command run on the executor named "IPC". The
 * account is rebuilt from the login in Params and the fixed type "com.my.mail", so it matches only
 * an account stored under that same name and type. onExecute hands off to clearAccount, which
 * returns null.
 */
package ru.pelraro.data.cmd.account_manager;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Log;

public class ClearAccountManagerCommand extends Command {

    private static final Log log = Log.getLog(ClearAccountManagerCommand.class);

    public ClearAccountManagerCommand(Params params) {
        super(params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.selectExecutor("IPC");
    }

    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return clearAccount(selector);

    }

    protected Void clearAccount(ExecutorSelector selector) {
        // The cast expects the command to have been built with this class's Params. Any other
        // params object throws ClassCastException here.
        Account account = new Account(((Params) getParams()).getLogin(), "com.my.mail");
        // Null is passed for both trailing arguments and the wrapper's return value is dropped.
        Authenticator.getAccountManagerWrapper(((Params) getParams()).getContext()).removeAccount(account, null, null);
        return null;
    }

    public static class Params {

        private final Context context;
        private final String login;

        public Params(Context context, String login) {
            this.context = context;
            this.login = login;
        }

        public Context getContext() {
            return context;
        }

        public String getLogin() {
            return login;
        }
    }

}
