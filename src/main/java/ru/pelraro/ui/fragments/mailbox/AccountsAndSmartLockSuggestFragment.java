/*
 * Login suggestion fragment that takes its authenticator type and its suggestion settings from the
 * app configuration.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.auth.LoginSuggestSettingsImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "AccountsAndSmartLockSuggestFragment")
public class AccountsAndSmartLockSuggestFragment extends LoginSuggestFragment {

    @Override
    protected Authenticator.Type getAuthenticatorType(String accountName) {
        // Resolves the type from the account name alone. It passes null as the second argument and
        // the configuration's pattern for OAuth suppressed on new logins as the third.
        return Authenticator.resolveType(accountName, null, ConfigurationRepository.getInstance(getContext()).getConfiguration().getNewLoginSuppressedOauthPattern());
    }

    @Override
    public LoginSuggestSettings getSuggestSettings() {
        ConfigurationRepository configRepo = Locator.from(getContext()).locate(ConfigurationRepository.class);
        // The settings are built fresh from the current configuration on every call.
        return new LoginSuggestSettingsImpl(configRepo.getConfiguration());
    }
}
