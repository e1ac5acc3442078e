/*
 * Subclasses add the endpoint path and any params of their own provider. This base sends the
 * client id, secret, scope and site id in the POST body and reads the answer with getAuthResult.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.OauthParams;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;

/**
 * Posts the OAuth client of an external provider to the own server's token endpoint of that
 * provider; the server finishes the provider's login and answers with the session of the account.
 */
public abstract class BaseOAuthLoginRequest<P extends BaseOAuthLoginRequest.Params> extends AuthorizeRequestCommand<P, AuthorizeResult> {

    public BaseOAuthLoginRequest(Context context, HostProvider hostProvider, P params) {
        super(context, params, hostProvider);
    }

    @NonNull
    @Override
    protected AuthorizeResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The answer is parsed like any other login, into tokens or the session cookie.
        return getAuthResult(response);
    }

    public static class Params {

        @Param(method = HttpMethod.POST, name = "client_id")
        private final String mClientId;

        @Param(method = HttpMethod.POST, name = "client_secret")
        private final String mClientSecret;

        @Param(method = HttpMethod.POST, name = "scope")
        private final String mScope;

        /**
         * The site the login was made for: the consumer for Google, the site id for Yahoo.
         */
        @Param(method = HttpMethod.POST, name = "site_id")
        private final String mSiteId;

        /**
         * The values are read from OauthParams once, here, and only these copies are sent.
         */
        public Params(OauthParams oauthParams, String siteId) {
            mClientId = oauthParams.getClientId();
            // The secret id of the OauthParams goes out as client_secret.
            mClientSecret = oauthParams.getSecretId();
            mScope = oauthParams.getScope();
            mSiteId = siteId;
        }
    }
}
