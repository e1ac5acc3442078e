/*
 * Authenticates a Yahoo mail account through external OAuth2. createCommand builds the Yahoo
 * authorize request from the account type's OAuth parameters and a host provider, and handleResult
 * passes the finished request back to the shared visitor. buildAuthBundle does not authenticate at
 * all. It returns an AccountManager result that asks for user interaction through the login
 * screen, with the same per-type OAuth parameters attached.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.OauthParams;
import ru.pelraro.auth.request.YahooOauth2SendAgentRequest;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "YahooAuthStrategy")
class YahooAuthStrategy extends ExternalOAuthStrategy {

    private static final Log LOG = Log.getLog(YahooAuthStrategy.class);

    public YahooAuthStrategy(Authenticator.AuthVisitor visitor, OauthParamsProvider paramsProvider) {
        super(visitor, paramsProvider);
    }


    @Override
    protected Command<?, ?> createCommand(MailAccount account, Context context, String token, Bundle bundle) {
        // Parameters are looked up by account type, so each type can carry its own client ID,
        // endpoints and scope.
        OauthParams providerProvider = getParamsProvider().getOauthParams(account.type, context);
        // createHostProvider is inherited; a subclass can override it to send the request to
        // another endpoint.
        return AuthorizeTask.createYahooRequest(context,
                createHostProvider(context, bundle),
                token,
                providerProvider,
                bundle);
    }

    @NonNull
    @Override
    public Bundle buildAuthBundle(Context context, MailAccount account) {
        OauthParams oauthParams = getParamsProvider().getOauthParams(account.type, context);
        Bundle result = new Bundle();
        // A result holding KEY_INTENT tells AccountManager that the user must act; the intent
        // opens this package's login screen with the account name prefilled.
        result.putParcelable(AccountManager.KEY_INTENT,
                Authenticator.createLoginIntent(context.getPackageName())
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                        .putExtra("login_extra_yahoo_refresh_token", buildOauthParamsBundle(account, oauthParams)));
        return result;
    }

    /**
     * Flattens the account identity and every OAuth setting into string extras under oauth2_*
     * keys; a getter that returns null is stored as a null string.
     */
    private Bundle buildOauthParamsBundle(MailAccount account, OauthParams oauth) {
        Bundle result = new Bundle();
        result.putString("oauth2_login_hint", account.name);
        result.putString("oauth2_account_type", account.type);
        result.putString("oauth2_client_id", oauth.getClientId());
        result.putString("oauth2_secret_id", oauth.getSecretId());
        result.putString("oauth2_redirect_uri", oauth.getRedirectUri());
        result.putString("oauth2_auth_url", oauth.getAuthUrl());
        result.putString("oauth2_token_url", oauth.getTokenUrl());
        result.putString("oauth2_scope", oauth.getScope());
        return result;
    }

    @Override
    public void handleResult(Command<?, ?> request, Bundle params) {
        // The cast picks the Yahoo overload of visit and relies on createYahooRequest having
        // produced a YahooOauth2SendAgentRequest; any other Command type throws
        // ClassCastException.
        visitor.visit((YahooOauth2SendAgentRequest) request, params);
    }

}
