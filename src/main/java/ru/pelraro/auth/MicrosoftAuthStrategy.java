/*
 * Builds the sign-in command and the account-manager bundle for an external OAuth login on top of
 * ExternalOAuthStrategy. createCommand and buildAuthBundle each look up OauthParams for the
 * account type from the params provider on every call, with no caching. buildAuthBundle does not
 * return a token. It returns a login intent under AccountManager.KEY_INTENT, so the caller must
 * open that screen. When a command finishes, handleResult passes it to the visitor.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.OauthParams;
import ru.pelraro.auth.request.OutlookOauthSendAgentRequest;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Log;

class MicrosoftAuthStrategy extends ExternalOAuthStrategy {
    /**
     * Extra key under which the login intent carries the nested bundle that buildRefreshParams
     * produces.
     */
    public static final String LOGIN_EXTRA_OUTLOOK_REFRESH_TOKEN = "login_extra_outlook_refresh_token";

    private static final String OAUTH2_ACCOUNT_TYPE = "oauth2_account_type";
    private static final String OAUTH2_LOGIN_HINT = "oauth2_login_hint";
    private static final String OAUTH2_CLIENT_ID = "oauth2_client_id";
    private static final String OAUTH2_SECRET_ID = "oauth2_secret_id";
    private static final String OAUTH2_REDIRECT_URI = "oauth2_redirect_uri";
    private static final String OAUTH2_AUTH_URL = "oauth2_auth_url";
    private static final String OAUTH2_TOKEN_URL = "oauth2_token_url";
    private static final String OAUTH2_SCOPE = "oauth2_scope";

    private static final Log log = Log.getLog(MicrosoftAuthStrategy.class);

    public MicrosoftAuthStrategy(Authenticator.AuthVisitor visitor, OauthParamsProvider paramsProvider) {
        super(visitor, paramsProvider);
    }

    /**
     * Wraps the account name, a host provider built from the bundle, the email, the looked-up
     * params and the bundle itself into an AuthorizeTask.
     */
    @Override
    protected Command<?, ?> createCommand(MailAccount account, Context context, String email, Bundle bundle) {
        OauthParams oauthParams = getParamsProvider().getOauthParams(account.type, context);
        return AuthorizeTask.create(context, account.name, createHostProvider(context, bundle), email, oauthParams, bundle);
    }

    /**
     * By the AccountManager convention, a KEY_INTENT entry means the caller must start that
     * activity. The intent holds the account name plus every OAuth setting the login screen needs
     * to refresh the token.
     */
    @NonNull
    @Override
    public Bundle buildAuthBundle(Context context, MailAccount account) {
        OauthParams oauthParams = getParamsProvider().getOauthParams(account.type, context);
        Bundle bundle = new Bundle();
        Intent intent = Authenticator.createLoginIntent(context.getPackageName())
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(LOGIN_EXTRA_OUTLOOK_REFRESH_TOKEN, buildRefreshParams(account, oauthParams));
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * Copies the account type, the account name as the login hint, and six OAuth settings into a
     * flat string bundle. That makes eight entries, each under one of the private OAUTH2_ keys
     * above.
     */
    private Bundle buildRefreshParams(MailAccount account, OauthParams oauthParams) {
        Bundle ret = new Bundle();
        ret.putString(OAUTH2_ACCOUNT_TYPE, account.type);
        ret.putString(OAUTH2_LOGIN_HINT, account.name);
        ret.putString(OAUTH2_CLIENT_ID, oauthParams.getClientId());
        ret.putString(OAUTH2_SECRET_ID, oauthParams.getSecretId());
        ret.putString(OAUTH2_REDIRECT_URI, oauthParams.getRedirectUri());
        ret.putString(OAUTH2_AUTH_URL, oauthParams.getAuthUrl());
        ret.putString(OAUTH2_TOKEN_URL, oauthParams.getTokenUrl());
        ret.putString(OAUTH2_SCOPE, oauthParams.getScope());
        return ret;
    }

    /**
     * The cast requires the finished command to be an OutlookOauthSendAgentRequest. Any other
     * command type throws ClassCastException before the visitor is reached.
     */
    @Override
    public void handleResult(Command<?, ?> command, Bundle param) {
        visitor.visit((OutlookOauthSendAgentRequest) command, param);
    }
}
