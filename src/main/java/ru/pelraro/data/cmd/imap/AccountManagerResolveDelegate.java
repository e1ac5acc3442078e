/*
 * Reads and updates credentials for an Android Account through the app's AccountManagerWrapper.
 * The auth type, the provider info and an unauthorized marker are kept in auth-token slots.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.content.Context;

import org.json.JSONException;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccountManagerResolveDelegate")
public class AccountManagerResolveDelegate implements CredentialsResolveDelegate {

    private static final Log log = Log.getLog(AccountManagerResolveDelegate.class);
    private final AccountManagerWrapper accountManager;

    public AccountManagerResolveDelegate(Context context) {
        accountManager = Authenticator.getAccountManagerWrapper(context);
    }

    @Override
    public Authenticator.Type getAuthType(Account account) {
        // The stored text must match an Authenticator.Type constant name exactly. Enum.valueOf
        // throws IllegalArgumentException otherwise, and NullPointerException when no token is
        // stored.
        return Authenticator.Type.valueOf(accountManager.peekAuthToken(account, "type"));
    }

    @Override
    public String getPassword(Account account, boolean pureOauth) {
        // With pureOauth the secret comes from the account user data under the direct-access key
        // instead of the account password.
        if (!pureOauth) {
            return accountManager.getPassword(account);
        } else {
            return accountManager.getUserData(account, "ru.pelraro.oauth2.direct_access");
        }
    }

    @Override
    public void removeAccount(Account account) {
        accountManager.setAuthTokenAndUserData(account, "key_unauthorized", "value_unauthorized");
    }

    @Override
    public void resetAccount(Account account) {
        // Uses the same key as removeAccount but writes null, which clears the unauthorized
        // marker.
        accountManager.setAuthTokenAndUserData(account, "key_unauthorized", null);
    }

    @Override
    public SerializableProviderInfo findProviderInfo(Account account) {
        String serializedProviderInfo = accountManager.peekAuthToken(account, "key_provider_info");
        // Missing provider info and unparsable JSON both yield null; the parse failure is logged
        // first.
        if (serializedProviderInfo == null) {
            return null;
        }
        SerializableProviderInfo providerInfo = null;
        try {
            providerInfo = SerializableProviderInfoImpl.parseAuthMechanism(serializedProviderInfo);
        } catch (JSONException e) {
            log.e("Unable to deserialize in SerializableProviderInfo", e);
        }
        return providerInfo;
    }
}
