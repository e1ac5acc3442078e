/*
 * Finishes a login. onAuthSucceeded creates or updates the account manager entry, stores the
 * tokens and the extras of the login result as account data, and turns on sync for the app's
 * authorities. It then registers the account as the current profile and finally tells the
 * activity. The one piece of state is the result intent, which stays null until a login succeeds.
 * The static helpers classify a login as OAuth and build the analytics id from an account name.
 */
package ru.pelraro.logic.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Locale;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseAuthActivity;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.RefreshAccounts;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.registration.ui.AuthDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.MD5;

/**
 * Adds the account of a successful login to the account manager, with its password, tokens and
 * the data the login brought, and turns on its sync. The activity's result then names the
 * account.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseAuthDelegate")
public class BaseAuthDelegate<T extends BaseAuthActivity> implements AuthDelegate {

    private static final Log LOG = Log.getLog(BaseAuthDelegate.class);

    /**
     * Null until onAuthSucceeded runs; each success replaces it.
     */
    private Intent authorizationIntentData;

    /**
     * True for the logins whose mailbox is at a provider with its own OAuth login.
     */
    public static boolean isOAuthDomain(String login) {
        // Resolves the authenticator type of the login with a null second argument and asks
        // whether that type is an OAuth one.
        return Authenticator.resolveType(login, null).isOAuth();
    }

    /**
     * The id analytics know the account by: a digest of the name, so the address itself is not
     * sent.
     */
    public static String buildUserId(String accountName) {
        // Lower-casing with the root locale makes the id independent of letter case and of the
        // device language, so "User@x" and "user@x" give the same digest.
        return MD5.md5OrNull(accountName.toLowerCase(Locale.ROOT));
    }

    @Override
    public String getAccountType() {
        return Authenticator.ACCOUNT_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAuthSucceeded(BaseAuthActivity activity, Bundle loginResult) {
        String name = loginResult.getString(AccountManager.KEY_ACCOUNT_NAME);
        String password = loginResult.getString(AccountManager.KEY_PASSWORD);
        Account account = new Account(name, getAccountType());
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(activity);
        // Existence is checked by exact name among accounts of the app's type. It decides whether
        // the password is reset or the account is added, and whether the activity switches
        // accounts or is told of a new one.
        boolean existed = hasAccount(accountManager, account);
        if (existed) {
            LOG.d("Account exists, updating its credentials");
            accountManager.setPassword(account, password);
        } else if (!accountManager.addAccountExplicitly(account, password, null)) {
            LOG.e("Account could not be added");
        }
        Authenticator.storeTokens(accountManager, account, loginResult);
        storeAccountData(accountManager, account, loginResult);
        // The contacts and content authorities are marked syncable and synced automatically. The
        // local pushes authority only gets automatic sync, and its syncable state is left as it
        // is.
        ContentResolver.setIsSyncable(account, "com.my.mailbox.contacts", 1);
        ContentResolver.setSyncAutomatically(account, "com.my.mailbox.contacts", true);
        ContentResolver.setIsSyncable(account, "com.my.mailbox.content", 1);
        ContentResolver.setSyncAutomatically(account, "com.my.mailbox.content", true);
        ContentResolver.setSyncAutomatically(account, "com.my.mail.local_pushes", true);
        addProfile(activity, account);
        // The result is set before the activity is told, so it already names the account when
        // switchToAccount or onAccountAdded runs. The cast is unchecked: T is erased, so the
        // activity's class is not checked here.
        authorizationIntentData = createAuthIntent((T) activity, name);
        if (existed) {
            activity.switchToAccount(name);
        } else {
            activity.onAccountAdded();
        }
    }

    @Nullable
    @Override
    public Intent getAuthorizationIntentData() {
        return authorizationIntentData;
    }

    /**
     * The activity's result: the name and type of the account.
     */
    @NonNull
    protected Intent createAuthIntent(T activity, String id) {
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, id);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getAccountType());
        return intent;
    }

    /**
     * The account becomes a profile of the app: stored in the database and the account cache, and made the
     * current one, which tells the screens that listen for added accounts.
     */
    private static void addProfile(BaseAuthActivity activity, Account account) {
        // A mailbox context built from the account yields the profile. The RefreshAccounts command
        // stores it, and it is cached under its login before it becomes current.
        MailboxProfile profile = BaseMailboxContext.createFromAccount(account, activity).getProfile();
        CommonDataManager dataManager = CommonDataManager.from(activity);
        dataManager.executeCommand(new RefreshAccounts(activity, Collections.singletonList(profile)));
        dataManager.getMailCache().getAccountCache().put(profile.getLogin(), profile);
        dataManager.setCurrentProfile(profile);
        // the user data of the new current account, as RefreshUserDataCmd asks for it: its names, where the
        // account screens read them
        if (dataManager.isFeatureEnabled(MailFeature.REFRESH_USER_DATA)) {
            dataManager.getCommandStatusFuture();
        }
        // the configuration may have loaded before: the local push check is scheduled for the new account too
        dataManager.refreshProfiles();
    }

    /**
     * The extras of the result become the account's data under the keys the app reads them by.
     */
    private void storeAccountData(AccountManagerWrapper accountManager, Account account, Bundle loginResult) {
        // Keys differ only for the transport: "extra_transport" in the result is stored as
        // "transport_type".
        putIfPresent(accountManager, account, "transport_type", loginResult.getString("extra_transport"));
        putIfPresent(accountManager, account, "key_provider_info", loginResult.getString("key_provider_info"));
        putIfPresent(accountManager, account, "account_key_first_name", loginResult.getString("account_key_first_name"));
        putIfPresent(accountManager, account, "account_key_last_name", loginResult.getString("account_key_last_name"));
        String phone = loginResult.getString("sms_phone");
        if (!TextUtils.isEmpty(phone)) {
            // The phone is stored as plain user data, not through setAuthTokenAndUserData like the
            // other values.
            accountManager.setUserData(account, "phone_number", phone);
        }
        // An id already stored is kept, so a repeated login of the same account never changes it.
        // Only a missing or empty id is built from the name.
        if (TextUtils.isEmpty(accountManager.peekAuthToken(account, "account_key_user_id"))) {
            accountManager.setAuthTokenAndUserData(account, "account_key_user_id", buildUserId(account.name));
        }
        String type = loginResult.getString("type");
        // The type is stored only when the result holds no Authenticator.KEY_AUTH_TYPE entry; with
        // that key present, "type" is ignored.
        if (!TextUtils.isEmpty(type) && !loginResult.containsKey(Authenticator.KEY_AUTH_TYPE)) {
            accountManager.setAuthTokenAndUserData(account, "type", type);
        }
    }

    private static void putIfPresent(AccountManagerWrapper accountManager, Account account, String key, String value) {
        // Null and empty values are both skipped, so an earlier value under that key stays.
        if (!TextUtils.isEmpty(value)) {
            accountManager.setAuthTokenAndUserData(account, key, value);
        }
    }

    private static boolean hasAccount(AccountManagerWrapper accountManager, Account account) {
        // Name comparison is exact and case-sensitive, so "User@x" and "user@x" count as different
        // accounts.
        for (Account existing : accountManager.getAccountsByType(account.type)) {
            if (existing.name.equals(account.name)) {
                return true;
            }
        }
        return false;
    }
}
