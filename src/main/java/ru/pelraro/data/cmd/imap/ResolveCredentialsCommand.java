/*
 * Produces IMAP credentials for a login. It builds an Account from the login, asks the delegate
 * whether the account uses OAuth, fetches the password or token, and picks one IMAP endpoint and
 * one SMTP endpoint from the provider info. Any CredentialsInitException along the way becomes a
 * NO_AUTH status with an auth command creator attached, instead of an error.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AuthCommandCreator;
import ru.pelraro.network.CommandWithAuthorization;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;

class ResolveCredentialsCommand extends Command<String, CommandStatus<ImapCredentials>>
		implements CommandWithAuthorization {

	private final CredentialsResolveDelegate delegate;
	private final ProviderInfo providerInfo;

	@Override
	protected CommandStatus<ImapCredentials> onExecute(ExecutorSelector selector) {
		return resolveCredentials(selector);
	}

	public ResolveCredentialsCommand(String login, CredentialsResolveDelegate delegate, ProviderInfo providerInfo) {
		super(login);
		this.delegate = delegate;
		this.providerInfo = providerInfo;
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getExecutor("IPC");
	}

	/**
	 * The builder arguments are evaluated in order, so a missing password removes the account
	 * before any endpoint is checked.
	 */
	protected CommandStatus<ImapCredentials> resolveCredentials(ExecutorSelector selector) {
		try {
			Account account = buildAccount();
			boolean isOAuth = isOAuthAccount(account);
			ImapCredentials credentials = ImapCredentials.builder()
					.setLogin(getParams())
					.setPassword(getPassword(account, isOAuth))
					.setPrimaryEndpoint(selectEndpoint(providerInfo.getImapEndpoints(), isOAuth))
					.setSecondaryEndpoint(selectEndpoint(providerInfo.getSmtpEndpoints(), isOAuth))
					.build();
			return new CommandStatus.OK<>(credentials);
		} catch (CredentialsInitException e) {
			//noinspection unchecked
			return new NetworkCommandStatus.NO_AUTH<>(new NoAuthInfo(getParams(), createAuthCreator(), null));
		}
	}

	private void checkAuthMechanism(Endpoint.AuthMechanism authMechanism, boolean isOauth) throws CredentialsInitException {
		switch (authMechanism) {
			case ATOKEN:
			case PLAIN:
				if (isOauth) {
					throw new CredentialsInitException("authMechanism is " + authMechanism + " but should use XOAUTH2");
				}
				break;
			case XOAUTH2:
				if (!isOauth) {
					throw new CredentialsInitException("authMechanism is " + authMechanism + " but should use PLAIN or ATOKEN");
				}
				break;
			default:
				throw new CredentialsInitException("unknown authMechanism " + authMechanism + ", need to add appropriate case");
		}
	}

	/**
	 * The first SSL endpoint wins, and only that endpoint has its auth mechanism checked against
	 * the account kind. Without one, the first endpoint is returned unchecked. An empty list makes
	 * get(0) throw IndexOutOfBoundsException, which the catch in resolveCredentials does not
	 * handle.
	 */
	private Endpoint selectEndpoint(List<Endpoint> endpoints, boolean isOauth) throws CredentialsInitException {
		for (Endpoint endpoint : endpoints) {
			if (endpoint.getAuth() == Endpoint.Auth.SSL) {
				checkAuthMechanism(endpoint.getAuthMechanism(), isOauth);
				return endpoint;
			}
		}
		// no SSL, just return first
		return endpoints.get(0);
	}

	/**
	 * A null result from the delegate also removes the account before the failure is reported as
	 * NO_AUTH.
	 */
	private String getPassword(Account account, boolean isOauth) throws CredentialsInitException {
		String password = delegate.getPassword(account, isOauth);
		if (password == null) {
			delegate.removeAccount(account);
			throw new CredentialsInitException("Password not found for " + getParams());
		}
		return password;
	}

	/**
	 * DEFAULT means password login and the three OAuth types mean token login. Any other type
	 * fails credential resolution.
	 */
	private boolean isOAuthAccount(Account account) throws CredentialsInitException {
		Authenticator.Type accountType = delegate.getAuthType(account);
		switch (accountType) {
			case DEFAULT:
				return false;
			case OAUTH:
			case YAHOO_OAUTH:
			case OUTLOOK_OAUTH:
				return true;
			default:
				throw new CredentialsInitException("Account type " + accountType + " not supported for IMAP login");
		}
	}

	@NonNull
	private Account buildAccount() {
		return new Account(getParams(), "com.my.mail");
	}

	public AuthCommandCreator createAuthCreator() {
		return new ImapAuthCommandCreator();
	}

	@Override
	public void authorize() {
	}

	static class CredentialsInitException extends Exception {
		private static final long serialVersionUID = 7593781105084748308L;

		public CredentialsInitException(String message) {
			super(message);
		}

		public CredentialsInitException(Throwable throwable) {
			super(throwable);
		}
	}
}
