/*
 * Gives IMAP commands access to account data: password, auth type, account removal or reset, and
 * provider info. The provider info lookup may return null and is meant for a worker thread.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import ru.pelraro.auth.Authenticator;

public interface CredentialsResolveDelegate {

    String getPassword(Account ac, boolean warn);

    Authenticator.Type getAuthType(Account account);

    void removeAccount(Account ac);

    void resetAccount(Account ac);

    @WorkerThread
    @Nullable
    SerializableProviderInfo findProviderInfo(Account ac);

}
