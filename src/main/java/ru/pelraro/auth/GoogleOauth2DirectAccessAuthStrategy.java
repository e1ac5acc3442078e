/*
 * Supplies a Google OAuth2 strategy whose host provider builds every request URL from a fixed
 * https base on Google's accounts host with the path o/oauth2. The provider adds no platform
 * parameters, no signature and no user agent, and the params provider is passed unchanged to the
 * parent.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import ru.pelraro.network.HostProvider;

public class GoogleOauth2DirectAccessAuthStrategy extends GoogleO2AuthStrategy {

    public GoogleOauth2DirectAccessAuthStrategy(OauthParamsProvider oauthParamsProvider) {
        super(oauthParamsProvider);
    }

    @Override
    protected HostProvider createHostProvider(Context context, Bundle extras) {
        return new GoogleOAuth2TokenRefreshProvider();
    }

    private static class GoogleOAuth2TokenRefreshProvider implements HostProvider {

        /**
         * Each provider has one builder, and getUrlBuilder returns that same builder rather than a
         * copy, so anything a caller appends to it stays there for later callers.
         */
        private final Uri.Builder urlBuilder = new Uri.Builder();

        public GoogleOAuth2TokenRefreshProvider() {
            urlBuilder
                    .scheme("https")
                    .authority("accounts.google.com")
                    .appendPath("o")
                    .appendPath("oauth2");
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return urlBuilder;
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder uriBuilder) {

        }

        @Override
        public void sign(Uri.Builder uriBuilder, SignCreator signCreator) {

        }

        @Override
        public String getUserAgent() {
            return null;
        }
    }
}
