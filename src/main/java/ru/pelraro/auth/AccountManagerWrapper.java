/*
 * Puts the platform account manager behind one interface, so the app holds a wrapper instead of
 * the system service. Authenticator decides which implementation is built and shares one per
 * process. The authenticator, the login helpers and the SDK provider all read and write account
 * data through it.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The app's view of the system AccountManager. Every read and write of accounts, their auth
 * tokens, user data and passwords goes through it, so an implementation can cache reads and order
 * adds and removals.
 */
public interface AccountManagerWrapper {

    /**
     * Authenticator.isAccountDeleted and AccountsForSdkAuthProvider search the result by account
     * name; AuthUtil treats a null array as no accounts.
     */
    Account[] getAccountsByType(String accountType);

    /**
     * Drops whatever the wrapper has cached, so the next reads see the account manager again.
     */
    void refresh();

    AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                                             Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
                                             Handler handler);

    boolean addAccountExplicitly(Account account, String password, Bundle userData);

    @Deprecated
    AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback, Handler handler);

    /**
     * Asks the authenticator for fresh credentials, which may start its login screen from the
     * given activity.
     */
    AccountManagerFuture<Bundle> getAuthTokenFromActivity(Account account, String authTokenType, Bundle options,
                                                          Activity activity, AccountManagerCallback<Bundle> callback,
                                                          Handler handler);

    AccountManagerFuture<Bundle> getAuthTokenNotifying(Account account, String authTokenType, Bundle options,
                                                       boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback,
                                                       Handler handler);

    /**
     * Authenticator.getAuthToken returns any non-empty token found this way without a server call,
     * and reads the stored auth type and the refresh token the same way.
     */
    String peekAuthToken(Account account, String authTokenType);

    void setAuthTokenAndUserData(Account account, String authTokenType, String authToken);

    void invalidateAuthToken(String accountType, String authToken);

    /**
     * User data holds the app's marks on an account, the removal mark and the unauthorized flag,
     * besides copies of some tokens.
     */
    String getUserData(Account account, String key);

    void setUserData(Account account, String key, String value);

    String getPassword(Account account);

    void setPassword(Account account, String password);

    void clearPassword(Account account);
}
