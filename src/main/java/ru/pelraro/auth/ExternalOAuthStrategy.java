/*
 * OAuth strategy base whose authenticate takes one of two paths, chosen by the request string in
 * options. When that string is empty, it returns the subclass's buildAuthBundle result without
 * running any command. Otherwise the subclass's createCommand builds a command, and
 * completeAuthorization runs it through executeAuthCommand before copying the access token and
 * account name from options into the result.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ExternalOAuthStrategy")
public abstract class ExternalOAuthStrategy extends AuthStrategy {

    private final static Log log = Log.getLog(ExternalOAuthStrategy.class);

    private final OauthParamsProvider paramsProvider;

    public ExternalOAuthStrategy(Authenticator.AuthVisitor visitor, OauthParamsProvider paramsProvider) {
        super(visitor);
        this.paramsProvider = paramsProvider;
    }

    public OauthParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    /**
     * Mutates and returns the same bundle; a null or empty token leaves any value already in
     * authData untouched.
     */
    protected Bundle addAccessToken(String accessToken, Bundle authData) throws NetworkErrorException {
        if (!TextUtils.isEmpty(accessToken)){
            authData.putString("login_extra_access_token", accessToken);
        }
        return authData;
    }

    @Override
    @NotNull
    public Bundle authenticate(Context context, MailAccount account, Bundle options) throws NetworkErrorException {
        final String requestString = Authenticator.getRequestString(options);

        // No request string means there is nothing to execute yet, so the subclass's prepared
        // bundle is returned instead.
        if (TextUtils.isEmpty(requestString)) {
            return buildAuthBundle(context, account);
        }

        Command<?, ?> command = createCommand(account, context, requestString, options);

        return completeAuthorization(context, account, options, command);
    }

    /**
     * The command runs first, and the token and account name are written afterwards, so values in
     * options overwrite whatever the command stored under the same keys.
     */
    protected Bundle completeAuthorization(Context context, MailAccount account, Bundle options, Command<?, ?> command) throws NetworkErrorException {
        final String requestString = Authenticator.getRequestString(options);

        Bundle authData = executeAuthCommand(context, account, requestString, command);

        String accessToken = options.getString("login_extra_access_token");
        authData = addAccessToken(accessToken, authData);

        if (options.containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
            authData.putString(AccountManager.KEY_ACCOUNT_NAME, options.getString(AccountManager.KEY_ACCOUNT_NAME));
        }
        return authData;
    }

    /**
     * Builds the command that executeAuthCommand runs for a non-empty request string.
     */
    protected abstract Command<?, ?> createCommand(MailAccount account, Context context, String requestString, Bundle options);

    /**
     * Produces the result for the empty-request path.
     */
    public abstract Bundle buildAuthBundle(Context context, MailAccount account);
}
