/*
 * Answers login and registration questions from the app configuration, the account store and the
 * OAuth transition state. Each configuration query locates the repository through the context
 * again rather than caching it, so answers follow configuration changes between calls.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.AuthConfigProvider;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.OAuthTransitionManager;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.utils.Locator;

public class ConfigurableAuthConfigProvider implements AuthConfigProvider {
	private final Context context;
	private final AccountManagerWrapper accountManager;

	public ConfigurableAuthConfigProvider(Context context) {
		accountManager = Authenticator.getAccountManagerWrapper(context);
		this.context = context;
	}

	@Override
	public String getServiceName() {
		Locator locator = Locator.from(context);
		ConfigurationRepository configurationRepository = locator.locate(ConfigurationRepository.class);
		return configurationRepository.getConfiguration().getAuthServiceName();
	}

	@Override
	public boolean isLoginEnabled() {
		Locator locator = Locator.from(context);
		ConfigurationRepository configurationRepository = locator.locate(ConfigurationRepository.class);
		OAuthTransitionManager oAuthTransitionManager = new OAuthTransitionManager(context);
		return (configurationRepository.getConfiguration().isAutoUpdateEnabled() || hasOAuthAccount()) && oAuthTransitionManager.hasTriesLeft();
	}

	private boolean hasOAuthAccount() {
		// peekAuthToken reads only an already cached token. TextUtils.equals treats a missing
		// token as a mismatch, so only the exact text "true" counts, and the first such account
		// ends the scan.
		for (Account account : accountManager.getAccountsByType("")) {
			String oauthEnabled = accountManager.peekAuthToken(account, "oauth_enabled");
			if (TextUtils.equals(oauthEnabled, Boolean.TRUE.toString())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isRegistrationEnabled() {
		return isFeatureEnabledInConfig();
	}

	@Override
	public boolean isDomainSelectable() {
		Locator locator = Locator.from(context);
		ConfigurationRepository configurationRepository = locator.locate(ConfigurationRepository.class);
		return configurationRepository.getConfiguration().isDomainSelectionEnabled();
	}

	/**
	 * Registration needs both the feature flag from the common data manager and the registration
	 * config's enabled switch. This path gets the repository through getInstance, not through the
	 * Locator.
	 */
	private boolean isFeatureEnabledInConfig() {
		return CommonDataManager.getInstance(context).isFeatureEnabled(MailFeature.leelooDesignFeature, context)
				&& ConfigurationRepository.getInstance(context).getConfiguration().getRegistrationConfig()
				.isEnabled();
	}
}
