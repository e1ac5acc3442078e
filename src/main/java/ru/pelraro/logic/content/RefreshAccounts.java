/*
 * Brings mailbox profiles in the local database and in the system account manager into line, as a
 * database command run on the "DATABASE" executor. execute first reloads every stored profile from
 * its row. It then stores or reloads each profile passed in. Finally it registers in the account
 * manager every stored profile whose login has no account of type "com.my.mail" there. SQL errors
 * are printed and skipped, so a failing step does not stop the later ones, and the result of the
 * last step becomes the initialized flag.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.account_manager.AddAccountToAccountManager;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "RefreshAccounts")
public class RefreshAccounts extends DatabaseCommandBase<Collection<MailboxProfile>, MailboxProfile, String>
        implements CommonDataManager.DataManagerInitializationCommand {

    private static final Log log = Log.getLog(RefreshAccounts.class);

    /**
     * Starts true, so isInitialized reports true until execute has run; afterwards it is false if
     * any account-manager registration failed.
     */
    private boolean initialized = true;

    public RefreshAccounts(Context context, Collection<MailboxProfile> accounts) {
        super(context, MailboxProfile.class, accounts);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) {
        log.d("Profiles refresh started");
        try {
            Collection<MailboxProfile> databaseEntities = dao.queryForAll();
            refreshProfilesFromDb(dao, databaseEntities);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs even when the database read above failed, because that exception is caught before
        // this point.
        refreshParamProfiles(dao);
        // Queries all profiles again, so rows just created by refreshParamProfiles are included.
        initialized = addMissingProfiles(dao);
        // The response carries a fixed 0 whatever happened in the steps above.
        return new AsyncDbHandler.CommonResponse<>(0);
    }

    private void refreshParamProfiles(Dao<MailboxProfile, String> dao) {
        log.d("Refreshing accounts passed as parameters: " + getParams());
        Collection<MailboxProfile> profiles = getParams();
        for (MailboxProfile mailboxProfile : profiles) {
            try {
                // Profiles are keyed by login in the "_id" column. An empty match means the
                // profile is new and is inserted as given; otherwise the passed object is
                // overwritten with the stored values.
                List<MailboxProfile> databaseProfiles = dao.queryForEq("_id", mailboxProfile.getLogin());
                if (databaseProfiles.size() == 0) {
                    log.d("Adding profile " + mailboxProfile + " to DB");
                    dao.create(mailboxProfile);
                } else {
                    refreshProfileFromDb(dao, mailboxProfile);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshProfilesFromDb(Dao<MailboxProfile, String> dao, Collection<MailboxProfile> databaseEntities) {
        log.d("Refreshing accounts from DB...");
        for (MailboxProfile databaseEntity : databaseEntities) {
            refreshProfileFromDb(dao, databaseEntity);
        }
    }

    private void refreshProfileFromDb(Dao<MailboxProfile, String> dao, MailboxProfile databaseEntity) {
        try {
            log.d("Refreshing profile " + databaseEntity + " from DB");
            // ORMLite's refresh reloads the object's fields from the row with the same id, so
            // in-memory changes to this object are replaced by database values.
            dao.refresh(databaseEntity);
            log.d(databaseEntity + " refreshed from DB");
            // Marked only after a successful reload; on an SQLException the mark is skipped.
            databaseEntity.setRefreshed();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private boolean addMissingProfiles(Dao<MailboxProfile, String> dao) {
        List<MailboxProfile> missingAccountManagerProfiles = new ArrayList<>();
        List<String> accountManagerLogins = getAccountManagerLogins();
        try {
            // If this query fails the missing list stays empty, so nothing is registered and the
            // method returns true.
            Collection<MailboxProfile> databaseEntities = dao.queryForAll();
            for (MailboxProfile databaseEntity : databaseEntities) {
                if (!accountManagerLogins.contains(databaseEntity.getLogin())) {
                    missingAccountManagerProfiles.add(databaseEntity);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return addProfilesToAccountManager(missingAccountManagerProfiles);
    }

    private boolean addProfilesToAccountManager(List<MailboxProfile> profiles) {
        // One failure makes the whole result false, but the loop still tries every remaining
        // profile.
        boolean success = true;
        for (MailboxProfile profile : profiles) {
            if (!addProfileToAccountManager(profile)) {
                success = false;
            }
        }
        return success;
    }

    private List<String> getAccountManagerLogins() {
        List<String> accountManagerLogins = new ArrayList<>();
        AccountManagerWrapper accountManagerWrapper = getAccountManagerWrapper();
        accountManagerWrapper.refresh();
        Account[] accounts = accountManagerWrapper.getAccountsByType("com.my.mail");
        for (Account account : accounts) {
            accountManagerLogins.add(account.name);
            // Besides collecting logins, this gives each listed account that lacks a "type" token
            // the default type and an unauthorized marker, so this lookup also writes to the
            // account manager.
            if (!hasAccountType(account)) {
                setDefaultAccountType(account);
            }
        }
        return accountManagerLogins;
    }

    private boolean addProfileToAccountManager(MailboxProfile profile) {
        log.d(profile + " was not found in account manager and will be added explicitly");
        AccountManagerWrapper accountManagerWrapper = getAccountManagerWrapper();
        // The account name is the profile login, which is what getAccountManagerLogins compares
        // against.
        Account account = new Account(profile.getLogin(), "com.my.mail");
        AddAccountToAccountManager cmd = new AddAccountToAccountManager(
                accountManagerWrapper, account, profile.getPassword());
        // The profile's order number, type and transport type are sent as string extras with the
        // new account.
        cmd.putExtra("order_number", String.valueOf(profile.getOrderNumber()))
                .putExtra("type", profile.getType().toString())
                .putExtra("transport_type", profile.getTransportType().toString());
        boolean success = cmd.addAccount();
        if (!success) {
            // On failure the in-memory password is cleared and no sync is set up; the caller only
            // sees false.
            profile.clearPassword();
            return false;
        }
        // Automatic sync for the contacts and content authorities is turned on only after the
        // account has been added.
        ContentResolver.setIsSyncable(account, "com.my.mailbox.contacts", 1);
        ContentResolver.setSyncAutomatically(account, "com.my.mailbox.contacts", true);
        ContentResolver.setIsSyncable(account, "com.my.mailbox.content", 1);
        ContentResolver.setSyncAutomatically(account, "com.my.mailbox.content", true);
        return true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    private boolean hasAccountType(Account account) {
        // An account counts as typed when a cached auth token named "type" exists; peekAuthToken
        // only reads the cache and does not request a new token.
        return getAccountManagerWrapper().peekAuthToken(account, "type") != null;
    }

    private void setDefaultAccountType(Account account) {
        AccountManagerWrapper am = getAccountManagerWrapper();
        // Stores the default type's enum name under "type" together with a "key_unauthorized"
        // marker.
        am.setAuthTokenAndUserData(account, "type", Authenticator.Type.getDefaultType().name());
        am.setAuthTokenAndUserData(account, "key_unauthorized", "value_unauthorized");
    }

    private AccountManagerWrapper getAccountManagerWrapper() {
        return Authenticator.getAccountManagerWrapper(getContext().getApplicationContext());
    }

}
