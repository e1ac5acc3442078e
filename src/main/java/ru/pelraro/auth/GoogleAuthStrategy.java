/*
 * Google variant of the external OAuth strategy. On the empty-request path it returns a bundle
 * holding the login intent, with the account name and a nested bundle of OAuth settings from the
 * provider as extras. On the request path it builds an AuthorizeTask from the same provider's
 * params. handleResult passes the finished command to the visitor as a
 * GoogleOauth2SendAgentRequest.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.OauthParams;
import ru.pelraro.auth.request.GoogleOauth2SendAgentRequest;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "GoogleAuthStrategy")
class GoogleAuthStrategy extends ExternalOAuthStrategy {

    private final static Log log = Log.getLog(GoogleAuthStrategy.class);

    public GoogleAuthStrategy(Authenticator.AuthVisitor visitor, OauthParamsProvider paramsProvider) {
        super(visitor, paramsProvider);
    }

    @Override
    protected Command<?, ?> createCommand(MailAccount account, Context context, String requestString, Bundle options) {
        // Parameters are looked up by account type, so each type can carry its own client
        // settings.
        OauthParams params = getParamsProvider().getOauthParams(account.type, context);

        return AuthorizeTask.create(context, createHostProvider(context, options), requestString, params, options);
    }

    @Override
    @NonNull
    public Bundle buildAuthBundle(Context context, MailAccount account) {
        OauthParams params = getParamsProvider().getOauthParams(account.type, context);

        Bundle authResult = new Bundle();
        Intent intent = Authenticator.createLoginIntent(context.getPackageName());
        // putExtra returns the same Intent, so the chain adds both extras to the intent stored
        // under KEY_INTENT.
        authResult.putParcelable(AccountManager.KEY_INTENT,
                intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra("login_extra_google_refresh_token",
                        buildLoginExtras(account, params, context)));
        return authResult;
    }

    /**
     * Copies each OAuth setting under its own key; use_native is evaluated when the bundle is
     * built, not when it is read.
     */
    private Bundle buildLoginExtras(MailAccount account, OauthParams params, Context context) {
        Bundle loginExtras = new Bundle();

        loginExtras.putString("oauth2_login_hint", account.name);
        loginExtras.putString("oauth2_account_type", account.type);
        loginExtras.putString("oauth2_client_id", params.getClientId());
        loginExtras.putString("oauth2_secret_id", params.getSecretId());
        loginExtras.putString("oauth2_redirect_uri", params.getRedirectUri());
        loginExtras.putString("oauth2_auth_url", params.getAuthUrl());
        loginExtras.putString("oauth2_token_url", params.getTokenUrl());
        loginExtras.putString("oauth2_scope", params.getScope());
        loginExtras.putBoolean("use_native",
                GoogleNativeAuthUtil.isNativeAuthAvailable(context));

        return loginExtras;
    }

    /**
     * The command must be a GoogleOauth2SendAgentRequest, because any other type fails the cast
     * with ClassCastException.
     */
    @Override
    public void handleResult(Command<?, ?> command, Bundle result) {
        visitor.visit((GoogleOauth2SendAgentRequest) command, result);
    }
}
