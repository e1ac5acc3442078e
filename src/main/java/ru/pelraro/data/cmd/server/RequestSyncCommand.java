/*
 * Schedules syncs through ContentResolver for one account or for all of the app's accounts.
 * onExecute resolves the accounts, then for each one either adds a periodic sync or requests a
 * one-off sync. It always reports OK, since those calls return nothing to check. The command runs
 * on the executor named "IPC". Params carries the account, authority, extras and period, and has a
 * three-argument constructor for the one-off case.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AccountManagerSettings;
import ru.pelraro.utils.Locator;

/**
 * Asks the system to run a sync adapter of the app: once, at once, or (periodic params) every
 * given number of seconds from now on. Without an account the sync is asked for every account of
 * the app.
 */
public class RequestSyncCommand extends Command<RequestSyncCommand.Params, CommandStatus<?>> {

    private final Context context;

    public RequestSyncCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        Params params = getParams();
        // With no accounts of the app's type the loop does nothing, and the command still returns
        // OK.
        for (Account account : resolveAccounts(context, params.account)) {
            if (params.periodic) {
                // The period is in seconds; adding again with the same account, authority and
                // extras updates the existing period rather than adding a second schedule.
                ContentResolver.addPeriodicSync(account, params.authority, params.extras, params.periodSeconds);
            } else {
                ContentResolver.requestSync(account, params.authority, params.extras);
            }
        }
        return new CommandStatus.OK<>();
    }

    /**
     * Static and package-private, so it needs no command instance. An explicit account is returned
     * alone; otherwise the account type comes from AccountManagerSettings, found through the
     * Locator.
     */
    static Account[] resolveAccounts(Context context, @Nullable Account account) {
        if (account != null) {
            return new Account[]{account};
        }
        String accountType = Locator.from(context).locate(AccountManagerSettings.class).getAccountType();
        return Authenticator.getAccountManagerWrapper(context).getAccountsByType(accountType);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // The sync calls go through the system process, so the command is placed on the "IPC"
        // executor.
        return selector.getExecutor("IPC");
    }

    public static class Params {
        @Nullable
        private final Account account;
        private final String authority;
        private final Bundle extras;
        private final long periodSeconds;
        private final boolean periodic;

        public Params(@Nullable Account account, String authority, Bundle extras) {
            // One-off form: period 0 and periodic false, so onExecute takes the requestSync
            // branch.
            this(account, authority, extras, 0, false);
        }

        public Params(@Nullable Account account, String authority, Bundle extras, long periodSeconds, boolean periodic) {
            this.account = account;
            this.authority = authority;
            this.extras = extras;
            this.periodSeconds = periodSeconds;
            this.periodic = periodic;
        }

        /**
         * The extras are not compared: two requests for the same sync are one.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // The primitives are compared first; they alone tell a one-off request from a periodic
            // one.
            if (periodSeconds != params.periodSeconds || periodic != params.periodic) return false;
            if (account != null ? !account.equals(params.account) : params.account != null) return false;
            return authority != null ? authority.equals(params.authority) : params.authority == null;
        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            result = 31 * result + (authority != null ? authority.hashCode() : 0);
            // Folds the long period into an int by xoring its high and low halves, as
            // Long.hashCode does; extras stay out here too, so hashCode stays consistent with
            // equals.
            result = 31 * result + (int) (periodSeconds ^ (periodSeconds >>> 32));
            result = 31 * result + (periodic ? 1 : 0);
            return result;
        }
    }
}
