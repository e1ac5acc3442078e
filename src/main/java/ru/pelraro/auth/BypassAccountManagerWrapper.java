/*
 * Implements AccountManagerWrapper with a single system AccountManager. Account lists go through
 * filterValidAccounts, and every other method is a one-line delegation. Two calls do not map one
 * to one: getAuthTokenFromActivity calls updateCredentials, and setAuthTokenAndUserData writes the
 * value twice, as a token and as user data under the same key. refresh does nothing here;
 * CachingAccountManagerWrapper overrides it and getAccountsByType to add a cache.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Passes every call straight to the system AccountManager: nothing is cached and nothing is
 * queued. Accounts whose name is not a mail address are left out of every account list.
 */
@LogConfig(logLevel = Level.D, logTag = "BypassAccountManagerWrapper")
public class BypassAccountManagerWrapper implements AccountManagerWrapper {

    private static final Log LOG = Log.getLog(BypassAccountManagerWrapper.class);

    /**
     * Bound to the application context, so the wrapper can outlive the activity or service that
     * created it.
     */
    private final AccountManager accountManager;

    public BypassAccountManagerWrapper(Context context) {
        accountManager = AccountManager.get(context.getApplicationContext());
    }

    /**
     * Keeps only the accounts named by a mail address; the order of the rest is kept. Accounts of
     * old versions could be stored under a bare user name, and these are not usable any more.
     */
    public static Account[] filterValidAccounts(Account[] accounts) {
        // A null array becomes an empty one, so callers can iterate without checking for null.
        if (accounts == null) {
            return new Account[0];
        }
        List<Account> valid = new ArrayList<>(accounts.length);
        for (Account account : accounts) {
            // Null entries and names the validator rejects are dropped and logged; of three
            // accounts with a failing middle one, the other two are returned in their order.
            if (account != null && Authenticator.MailAddressValidator.isValid(account.name)) {
                valid.add(account);
            } else {
                LOG.w("Skipping invalid account " + account);
            }
        }
        // The filtered list is copied into an array of exactly its size.
        return valid.toArray(new Account[valid.size()]);
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    @Override
    public Account[] getAccountsByType(String accountType) {
        // The filter runs on every call, because nothing is stored between calls.
        return filterValidAccounts(accountManager.getAccountsByType(accountType));
    }

    @Override
    public void refresh() {
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                                                    Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
                                                    Handler handler) {
        // Only reads are filtered; adding goes to the system unchanged, including the activity
        // used for the authenticator's screens.
        return accountManager.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle userData) {
        return accountManager.addAccountExplicitly(account, password, userData);
    }

    @Deprecated
    @Override
    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback, Handler handler) {
        // Uses the three-argument AccountManager.removeAccount, which the platform marks
        // deprecated, hence the annotation.
        return accountManager.removeAccount(account, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthTokenFromActivity(Account account, String authTokenType, Bundle options,
                                                                 Activity activity, AccountManagerCallback<Bundle> callback,
                                                                 Handler handler) {
        // updateCredentials starts the authenticator's credentials screen through the given
        // activity, and the result comes back as a Bundle in the future and the callback.
        return accountManager.updateCredentials(account, authTokenType, options, activity, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthTokenNotifying(Account account, String authTokenType, Bundle options,
                                                              boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback,
                                                              Handler handler) {
        // When notifyAuthFailure is true and the authenticator needs the user, the system posts a
        // notification instead of returning an intent to start.
        return accountManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }

    @Override
    public String peekAuthToken(Account account, String authTokenType) {
        // Returns only the token cached by the system, or null, without asking the authenticator.
        return accountManager.peekAuthToken(account, authTokenType);
    }

    @Override
    public void setAuthTokenAndUserData(Account account, String authTokenType, String authToken) {
        // The token goes into the system token cache under authTokenType, where peekAuthToken and
        // getAuthToken find it.
        accountManager.setAuthToken(account, authTokenType, authToken);
        // the callers keep account data this way too (names, ids, flags), which the rest reads as user data
        accountManager.setUserData(account, authTokenType, authToken);
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        // After invalidation, the next getAuthToken has to ask the authenticator again.
        accountManager.invalidateAuthToken(accountType, authToken);
    }

    @Override
    public String getUserData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    @Override
    public void setUserData(Account account, String key, String value) {
        accountManager.setUserData(account, key, value);
    }

    @Override
    public String getPassword(Account account) {
        return accountManager.getPassword(account);
    }

    @Override
    public void setPassword(Account account, String password) {
        accountManager.setPassword(account, password);
    }

    @Override
    public void clearPassword(Account account) {
        accountManager.clearPassword(account);
    }
}
