/*
 * Builds one Authenticator when the service is created and returns its binder only to binds that
 * carry the account authenticator action. Any other bind gets null.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account manager the authenticator of the "com.my.mail" account type. The manifest
 * declares it with the android.accounts.AccountAuthenticator action and the authenticator's xml.
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
            return authenticator.getIBinder();
        }
        return null;
    }
}
