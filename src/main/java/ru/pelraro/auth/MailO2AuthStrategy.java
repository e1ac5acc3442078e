/*
 * Answers an account manager token request for an OAuth2 account by trading its refresh token for
 * a new access token. authenticate picks the asking app by package, builds an OAuthAccessRefresh
 * from that app's OAuth params and a host provider, and runs it through AuthorizeTask. The
 * returned status becomes a bundle with the token, a login intent when no refresh token exists, or
 * an error bundle.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.request.OAuthAccessRefresh;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Gets a new OAuth2 access token for an account from its refresh token. The OAuth client is the
 * one of the app that asks for the token, so each app of the family gets tokens of its own
 * client.
 */
@LogConfig(logLevel = Level.V, logTag = "MailO2AuthStrategy")
public class MailO2AuthStrategy extends AuthStrategy {

    private static final Log LOG = Log.getLog(MailO2AuthStrategy.class);

    public MailO2AuthStrategy() {
        super(null);
    }

    /**
     * The refresh token comes in the options under "ru.pelraro.oauth2.refresh"; without one the
     * account has to log in again, and the login screen is the result.
     */
    @NotNull
    @Override
    public Bundle authenticate(Context context, MailAccount account, Bundle options) throws NetworkErrorException {
        String refreshToken = options.getString(Authenticator.TOKEN_OAUTH_REFRESH);
        // Missing and empty tokens are treated alike; the intent opens the login screen of the
        // package this code runs in, with the account name as an extra.
        if (TextUtils.isEmpty(refreshToken)) {
            Bundle result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, Authenticator.createLoginIntent(context.getPackageName())
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
            return result;
        }
        // A missing package name matches no app, because equals with null is false, so it resolves
        // to MAIL.
        O2AuthApp from = resolveApp(options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME));
        OAuthAccessRefresh refresh = createAccessRefresh(context, account, options, refreshToken, from);
        // The call returns the final status, so the token is known before authenticate returns.
        CommandStatus<?> status = AuthorizeTask.execute(refresh, options);
        if (status instanceof CommandStatus.OK) {
            // The OK data is taken to be the token string; the same value goes under
            // KEY_AUTHTOKEN, which the account manager hands to callers, and under
            // TOKEN_OAUTH_ACCESS.
            String accessToken = (String) status.getData();
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, accessToken);
            result.putString(Authenticator.TOKEN_OAUTH_ACCESS, accessToken);
            return result;
        }
        LOG.w("Access token refresh failed: " + status);
        // Only an invalid-login status from the server maps to invalid credentials; every other
        // failure is reported as a failed connection.
        if (status instanceof NetworkCommandStatus.ERROR_INVALID_LOGIN) {
            return createErrorResult(Authenticator.ERROR_INVALID_CREDENTIALS, R.string.invalid_login_error);
        }
        return createErrorResult(Authenticator.ERROR_CONNECTION_FAILED, R.string.connection_failed);
    }

    protected OauthParamsProvider getOauthParamsProvider(O2AuthApp app) {
        return app.getOauthParamsProvider();
    }

    @NonNull
    protected OAuthAccessRefresh createAccessRefresh(Context context, MailAccount account, Bundle bundle, String refreshToken,
                                                     O2AuthApp from) {
        // The OAuth params come from the asking app's provider for the account type, so the new
        // token belongs to that app's client.
        return new OAuthAccessRefresh(context, createHostProvider(context, bundle),
                getOauthParamsProvider(from).getOauthParams(account.type, context), refreshToken);
    }

    /**
     * The app of the asking package; tokens asked for by any other package are made for the mail
     * app.
     */
    private static O2AuthApp resolveApp(String packageName) {
        // The first constant whose package equals the name wins.
        for (O2AuthApp app : O2AuthApp.values()) {
            if (app.getPackageName().equals(packageName)) {
                return app;
            }
        }
        return O2AuthApp.MAIL;
    }
}
