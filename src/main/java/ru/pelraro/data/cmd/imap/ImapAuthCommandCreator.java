/*
 * Creates the token refresh command used to authorize an IMAP login. It reads the account's auth
 * type from the account manager, picks an auth source and client id from that type, and returns a
 * RefreshExternalToken command built from them.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.MailAccountConstants;
import ru.pelraro.auth.O2AuthApp;
import ru.pelraro.data.cmd.server.AccountManagerSettingsImpl;
import ru.pelraro.data.cmd.server.PlatformInfoImpl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.AuthCommandCreator;
import ru.pelraro.serverapi.RefreshExternalToken;

public class ImapAuthCommandCreator implements AuthCommandCreator {

	@Override
	public Command<?, CommandStatus<?>> createCommand(Context context, String login) {
		// The account is built from the login with a fixed account type, so the auth type lookup
		// only matches accounts registered under that type.
		final Account account = new Account(login, "com.my.mail");

		Authenticator.Type authType = ResolveDelegates.createAccountManager(context).getAuthType(account);
		// DEFAULT accounts use the "ru.pelraro" auth source and every other type uses direct OAuth2
		// access. The auth source chooses the client id for the token refresh.
		final String authSource = (Authenticator.Type.DEFAULT == authType) ? "ru.pelraro" : "ru.pelraro.oauth2.direct_access";
		final String clientId = MailAccountConstants.getClientId(O2AuthApp.MAIL, authSource);

		// The refresh params pair the login with the client id chosen for its auth type.
		RefreshExternalToken.Params params = new RefreshExternalToken.Params(login, clientId);

		return new RefreshExternalToken(context, params, new PlatformInfoImpl(context), new AccountManagerSettingsImpl());
	}

	@Override
	public String getName() {
		// The name "IMAP" identifies this creator among auth command creators.
		return "IMAP";
	}
}
