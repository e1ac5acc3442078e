/*
 * Pairs each given account with its stored password, running on the "IPC" executor. The account
 * list is the command's params, and the separately kept context opens the account store wrapper.
 * Accounts whose password is null or empty are skipped, so the returned list can be shorter than
 * the input, or empty, but it is never null.
 */
package ru.pelraro.data.cmd.account_manager;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.content.AccountAndPassword;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class ConcatAccountAndPasswordCommand extends Command {

    private Context context;

    protected ConcatAccountAndPasswordCommand(Context context, List<Account> accounts) {
        super(accounts);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.selectExecutor("IPC");
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return loadAccountsWithPasswords(selector);
    }

    @Nullable
    protected List<AccountAndPassword> loadAccountsWithPasswords(ExecutorSelector selector) {

        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        List<AccountAndPassword> list = new ArrayList<AccountAndPassword>();
        // The double cast through a raw List is unchecked. A params object that is not a List
        // fails here with ClassCastException.
        for (Account account : (List<Account>) (List) getParams()) {
            String password = accountManager.getPassword(account);
            // TextUtils.isEmpty treats null and "" alike. For example, three accounts where one
            // has no password give a two-entry list.
            if (!TextUtils.isEmpty(password)) {
                list.add(new AccountAndPassword(account, password));
            }
        }
        return list;

    }

}
