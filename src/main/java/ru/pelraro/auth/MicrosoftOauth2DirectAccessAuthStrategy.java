/*
 * Refreshes OAuth access directly against a fixed HTTPS token endpoint instead of the inherited
 * host provider. The refresh object built here uses that endpoint together with the OauthParams
 * for the account type, taken from the provider of the app named by from.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.auth.request.OAuthAccessRefresh;
import ru.pelraro.auth.request.OAuthAccessRefreshMicrosoft;
import ru.pelraro.network.HostProvider;

public class MicrosoftOauth2DirectAccessAuthStrategy extends MicrosoftO2AuthStrategy {

    public MicrosoftOauth2DirectAccessAuthStrategy(OauthParamsProvider paramsProvider) {
        super(paramsProvider);
    }

    /**
     * Ignores context and options. Every call returns a new provider for the same fixed token URL.
     */
    @Override
    protected HostProvider createHostProvider(Context context, Bundle options) {
        return new MicrosoftOAuth2TokenRefreshProvider();
    }

    /**
     * Builds a second host provider rather than reusing one, then passes it with the params and
     * the current access value to the refresh request.
     */
    @Override
    @NonNull
    protected OAuthAccessRefresh createAccessRefresh(Context context, MailAccount account, Bundle bundle, String access, O2AuthApp from) {
        return new OAuthAccessRefreshMicrosoft(context, createHostProvider(context, bundle), getOauthParamsProvider(from).getOauthParams(account.type, context), access);
    }

    /**
     * Points requests at the token endpoint and adds nothing else: it sets no platform parameters,
     * no signature and no user agent.
     */
    private static class MicrosoftOAuth2TokenRefreshProvider implements HostProvider {
        /**
         * The builder is made once and the same instance is returned on every call, so anything
         * appended to it by a caller stays for later calls on this provider.
         */
        private final Uri.Builder urlBuilder = new Uri.Builder();

        public MicrosoftOAuth2TokenRefreshProvider() {
            urlBuilder.scheme("https")
                    .authority("login.live.com")
                    .appendPath("oauth20_token.srf");
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return urlBuilder;
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
            // no op
        }

        /**
         * A null return means no user agent is supplied for these requests.
         */
        @Override
        public String getUserAgent() {
            return null;
        }

        @Override
        public void sign(Uri.Builder builder, SignCreator creator) {
            // no op
        }
    }
}
