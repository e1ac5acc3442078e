/*
 * Supplies credentials that were fixed at construction, an auth type and a token, and returns them
 * for any account, while provider settings are still looked up per account. The domain is taken
 * from the account name and matched against provider data from the current configuration.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.ImapDomainMatchInfo;

public class PredefinedResolveDelegate implements CredentialsResolveDelegate {
    private final Authenticator.Type authType;
    private final String token;
    private final ConfigurationRepository configRepository;

    public PredefinedResolveDelegate(ConfigurationRepository configRepository, Authenticator.Type authType, String token) {
        this.authType = authType;
        this.token = token;
        this.configRepository = configRepository;
    }

    @Override
    public Authenticator.Type getAuthType(Account account) {
        return authType;
    }

    @Override
    public String getPassword(Account account, boolean force) {
        return token;
    }

    @Override
    public void resetAccount(Account account) {

    }

    @Override
    public SerializableProviderInfo findProviderInfo(Account account) {
        Configuration config = configRepository.getConfiguration();
        // The configuration's distributor value is passed as the providers JSON text, so an empty
        // value gives null and an unmatched domain also gives null.
        String domain = ImapDomainMatchInfo.extractDomain(account.name);
        return new ProviderSearcherImpl().findProviderInfo(config.getDistributorUrl(), domain);
    }

    @Override
    public void removeAccount(Account account) {

    }
}
