/*
 * Turns the result of an account manager request into one of three callbacks, all invoked from the
 * constructor. Because of that, a subclass's callbacks run before the subclass's own field
 * initializers and constructor body.
 */
package ru.pelraro.logic.sync;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccountManagerCallbackHandler")
public abstract class AccountManagerCallbackHandler {
    private static final Log log = Log.getLog(AccountManagerCallbackHandler.class);

    public AccountManagerCallbackHandler(AccountManagerFuture<Bundle> amFuture) {
        try {
            // getResult blocks until the request finishes. A canceled request and an I/O error
            // both go to onCancelled, and an authenticator error goes to onFailure.
            Bundle bundle = amFuture.getResult();
            if (bundle == null) {
                onFailure();
                return;
            }
            String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
            String type = bundle.getString(AccountManager.KEY_ACCOUNT_TYPE);
            // Both name and type must be present, but only the name is passed on.
            if (accountName != null && type != null) {
                onAccountReceived(accountName);
            } else {
                onFailure();
            }
        } catch (OperationCanceledException e) {
            onCancelled();
        } catch (AuthenticatorException e) {
            onFailure();
        } catch (IOException e) {
            onCancelled();
        }
    }

    public abstract void onCancelled();

    public abstract void onFailure();

    public abstract void onAccountReceived(String login);
}
