/*
 * Factory for credential delegates that cannot be instantiated. It chooses between fixed, supplied
 * credentials (type and access token) and credentials backed by the account manager.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationRepository;

public abstract class ResolveDelegates {
	private ResolveDelegates() {
	}

	public static CredentialsResolveDelegate createPredefined(Context context,
															  ConfigurationRepository configurationRepository,
	                                                          Authenticator.Type accountType,
	                                                          String accessToken) {
		return identity(context, new PredefinedResolveDelegate(configurationRepository, accountType, accessToken));
	}

	public static CredentialsResolveDelegate createAccountManager(final Context context) {
		return identity(context, new AccountManagerResolveDelegate(context));
	}

	/**
	 * Returns the delegate unchanged and ignores the context.
	 */
	private static CredentialsResolveDelegate identity(Context context, CredentialsResolveDelegate delegate) {
		return delegate;
	}
}
