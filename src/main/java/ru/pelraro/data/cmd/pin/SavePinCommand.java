/*
 * Saves a new PIN and then deletes the Credentials API entry of every mailbox profile, running on
 * the "IPC" executor. The constructor builds a GoogleApiClient with this command as its connection
 * callback. clearCredentials connects that client and blocks on a one-count latch, which
 * onConnected or onConnectionSuspended releases. Deletion happens only if the latch opens within
 * five seconds, and the client is disconnected in every case.
 */
package ru.pelraro.data.cmd.pin;

import android.accounts.Account;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.settings.pin.AccountManagerPinStorage;
import ru.pelraro.ui.fragments.settings.pin.PinCode;

public class SavePinCommand extends Command<PinCode, Void> implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Count of one, so the first connection callback releases the waiting thread; it is never
     * reset.
     */
    private CountDownLatch connectionLatch;
    private GoogleApiClient googleApiClient;
    private MailApplication application;
    private AccountManagerPinStorage pinStorage;

    public SavePinCommand(MailApplication application, AccountManagerPinStorage pinStorage, PinCode pinCode) {
        super(pinCode);
        this.pinStorage = pinStorage;
        this.application = application;
        connectionLatch = new CountDownLatch(1);
        googleApiClient = new GoogleApiClient.Builder(this.application)
                .addConnectionCallbacks(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("IPC");
    }


    @Override
    protected Void onExecute(ExecutorSelector executorSelector) {
        return savePin(executorSelector);
    }

    protected Void savePin(ExecutorSelector executorSelector) {
        // The PIN is stored before credentials are cleared, so a timeout or interruption while
        // clearing leaves the saved PIN in place.
        pinStorage.savePin(getParams());
        clearCredentials();
        return null;
    }

    // Removes the stored credentials of every account once the client has connected
    private void clearCredentials() {
        try {
            final GoogleApiClient client = googleApiClient;
            client.connect();
            // Waits at most five seconds; on timeout the loop is skipped and no credentials are
            // deleted.
            if(connectionLatch.await(5, TimeUnit.SECONDS)) {
                for(MailboxProfile profile : application.getDataManager().getProfiles()) {
                    // Each credential is rebuilt from the login plus the password the account
                    // manager holds for a "com.my.mail" account with that login.
                    Credential credential = buildCredential(profile.getLogin());
                    Auth.CredentialsApi.delete(client, credential);
                }
            }
        } catch (InterruptedException e) {
            // Interruption is only printed; the finally block still disconnects the client.
            e.printStackTrace();
        } finally {
            googleApiClient.disconnect();
        }
    }

    private Credential buildCredential(String login) {
        Account account = new Account(login, "com.my.mail");
        String password = application.getAccountManagerWrapper()
                .getPassword(account);
        return new Credential.Builder(login).setPassword(password)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        connectionLatch.countDown();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension also opens the latch, so the waiting thread goes on to attempt the
        // deletions rather than waiting out the timeout.
        connectionLatch.countDown();
    }
}
