/*
 * Checks that the mailbox context's profile may be used, throwing AuthAccessException when it is
 * missing, fails isValid against the account manager, or has the unauthorized marker as its cached
 * token.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.content.Context;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;

public class AuthAccess extends ContextualAccess{

	/**
	 * Holds the login of the rejected profile; it is null when no profile existed.
	 */
	public static class AuthAccessException extends AccessibilityException {
		private static final long serialVersionUID = 5862038210848064675L;
		@Nullable
		private final String mLogin;

		public AuthAccessException(String detailMessage) {
			super(detailMessage);
			mLogin = null;
		}

		public AuthAccessException(String detailMessage, String login) {
			super(detailMessage);
			mLogin = login;
		}

		@Nullable
		public String getLogin() {
			return mLogin;
		}

	}

	private AccountManagerWrapper accountManager;

	public AuthAccess(Context context, MailboxContext mailboxContext) {
		super(mailboxContext);
		accountManager = Authenticator.getAccountManagerWrapper(context);
	}

	public void check() throws AuthAccessException {
		final MailboxProfile profile = getMailboxContext().getProfile();
		// Null is checked first so the later steps can read the profile's login.
		if (profile == null) {
			throw new AuthAccessException("profile is null");
		}
		if (!profile.isValid(accountManager)) {
			throw new AuthAccessException("profile invalid: login "+profile.getLogin(), profile.getLogin());
		}
		final Account selectedAccount = new Account(profile.getLogin(), "com.my.mail");
		// Only an exact value_unauthorized token counts; a null or any other token lets check
		// return normally.
		final String token = accountManager.peekAuthToken(selectedAccount, "key_unauthorized");
		if ("value_unauthorized".equals(token)) {
			throw new AuthAccessException("profile "+profile.getLogin()+" is unauthorized", profile.getLogin());
		}
	}
}
