/*
 * Loads the mailbox profiles cached in the database for all accounts except the ones marked as
 * deleted. It asks the account manager for the accounts of one fixed type and keeps the names that
 * MailboxProfile flags as deleted. It then queries profiles whose "_id" is not among those names.
 * The command runs on the executor selected as "DATABASE".
 */
package ru.pelraro.data.cmd.database;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class LoadAccountsInMailCacheCmd extends DatabaseCommandBase<Void, MailboxProfile, String> {

    /**
     * Fetched from the application context at construction, so it does not hold on to the passed
     * Context itself.
     */
    private AccountManagerWrapper accountManager;

    public LoadAccountsInMailCacheCmd(Context context) {
        // This command takes no parameters, so null is passed as its params.
        super(context, MailboxProfile.class, null);
        accountManager = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) throws SQLException {
        List<String> deleteAccounts = new ArrayList<String>();
        Account[] accountList = accountManager.getAccountsByType("com.my.mail");
        for (Account account : accountList) {
            // Deletion is decided per account name through MailboxProfile.isAccountDeleted. Only
            // those names end up in the exclusion list.
            if (MailboxProfile.isAccountDeleted(accountManager, account.name)) {
                deleteAccounts.add(account.name);
            }
        }
        QueryBuilder<MailboxProfile, String> queryBuilder = dao.queryBuilder();
        // Profiles are matched by account name in "_id". Profiles with no matching account on the
        // device are still returned, since only names marked as deleted are excluded.
        queryBuilder.where().notIn("_id", deleteAccounts);
        List<MailboxProfile> accountsQueryResults = queryBuilder.query();
        return new AsyncDbHandler.CommonResponse<>(accountsQueryResults);
    }
}
