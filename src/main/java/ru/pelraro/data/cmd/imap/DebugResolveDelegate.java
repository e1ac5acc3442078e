/*
 * Wraps another CredentialsResolveDelegate and passes every call straight through, with one
 * exception. When the wrapped delegate finds no provider info, findProviderInfo falls back to a
 * provider configuration bundled in the app's assets.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.Nullable;

import java.io.IOException;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.content.ImapDomainMatchInfo;
import ru.pelraro.utils.AssetsUtils;

public class DebugResolveDelegate implements CredentialsResolveDelegate {
    private Context context;
    private CredentialsResolveDelegate delegate;

    public DebugResolveDelegate(Context context, CredentialsResolveDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public Authenticator.Type getAuthType(Account account) {
        return delegate.getAuthType(account);
    }

    @Override
    public String getPassword(Account ac, boolean warn) {
        return delegate.getPassword(ac, warn);
    }

    @Override
    public void removeAccount(Account ac) {
        delegate.removeAccount(ac);
    }

    @Override
    public void resetAccount(Account ac) {
        delegate.resetAccount(ac);
    }

    @Nullable
    @Override
    public SerializableProviderInfo findProviderInfo(Account ac) {
        // The wrapped delegate's answer takes priority. The asset file is read only when that
        // answer is null.
        SerializableProviderInfo providerInfo = delegate.findProviderInfo(ac);
        if (providerInfo != null) {
            return providerInfo;
        }
        try {
            String configuration = AssetsUtils.readAssetFile(context, "debug_imap_configuration.json");
            // Only the domain part of the account name is matched against the asset configuration.
            String domain = ImapDomainMatchInfo.extractDomain(ac.name);
            return (new ProviderSearcherImpl()).findProviderInfo(configuration, domain);
        } catch (IOException e) {
            // A missing or unreadable asset file is a hard failure. It is rethrown unchecked with
            // the IOException as its cause, rather than returned as a null result.
            throw new RuntimeException("Unable to read debug providers info from assets", e);
        }
    }
}
