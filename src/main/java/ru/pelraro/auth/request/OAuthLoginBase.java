/*
 * Base for token-endpoint logins. A subclass supplies Params carrying client_id and its
 * grant_type, adds its own credential fields, and may pass a full token url. getHostProvider swaps
 * only the base address for that url and keeps the platform params, signing and user agent of the
 * original provider. onPostExecuteRequest returns getAuthResult's session unchanged.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;

/**
 * The OAuth login at a token endpoint; the subclasses add the credentials of their grant. The
 * answer is the session of the account.
 */
public abstract class OAuthLoginBase<P extends OAuthLoginBase.Params> extends AuthorizeRequestCommand<P, AuthorizeResult> {

    private final String tokenUrl;

    /**
     * A token url, when given, is the address of the request; otherwise the host provider's
     * address is used as it is.
     */
    protected OAuthLoginBase(Context context, HostProvider hostProvider, P params, String tokenUrl) {
        super(context, params, hostProvider);
        this.tokenUrl = tokenUrl;
    }

    @NonNull
    @NotNull
    @Override
    protected HostProvider getHostProvider() {
        final HostProvider hostProvider = super.getHostProvider();
        // TextUtils.isEmpty covers both null and "", so either one keeps the original provider
        // untouched.
        if (TextUtils.isEmpty(tokenUrl)) {
            return hostProvider;
        }
        // The wrapper replaces only getUrlBuilder; the other three calls go to the original
        // provider, so requests to the token url keep the same extra params, signature and user
        // agent.
        return new HostProvider() {
            @Override
            public Uri.Builder getUrlBuilder() {
                // A fresh builder is parsed on every call, so changes a caller makes to one
                // builder never reach the next request.
                return Uri.parse(tokenUrl).buildUpon();
            }

            @Override
            public void getPlatformSpecificParams(Uri.Builder builder) {
                hostProvider.getPlatformSpecificParams(builder);
            }

            @Override
            public void sign(Uri.Builder builder, SignCreator creator) {
                hostProvider.sign(builder, creator);
            }

            @Override
            public String getUserAgent() {
                return hostProvider.getUserAgent();
            }
        };
    }

    @NonNull
    @Override
    protected AuthorizeResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return getAuthResult(response);
    }

    public static class Params {

        /**
         * client_id and grant_type go in the query string as GET params, next to whatever fields a
         * subclass declares.
         */
        @Param(method = HttpMethod.GET, name = "client_id")
        private final String mClientId;

        @Param(method = HttpMethod.GET, name = "grant_type")
        private final String mGrantType;

        protected Params(String clientId, String grantType) {
            mClientId = clientId;
            mGrantType = grantType;
        }
    }
}
