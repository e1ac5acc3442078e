/*
 * Yahoo O2 strategy that sends token requests to a fixed Yahoo OAuth2 token path instead of the
 * inherited host provider. That provider adds no platform parameters, user agent or signature.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import ru.pelraro.network.HostProvider;

public class YahooOauth2DirectAccessAuthStrategy extends YahooO2AuthStrategy {

    public YahooOauth2DirectAccessAuthStrategy(OauthParamsProvider paramsProvider) {
        super(paramsProvider);
    }

    @Override
    protected HostProvider createHostProvider(Context context, Bundle params) {
        // Ignores the context and params; a new provider is built on each call.
        return new YahooOAuth2TokenRefreshProvider();
    }

    private static class YahooOAuth2TokenRefreshProvider implements HostProvider {

        private final Uri.Builder uriBuilder = new Uri.Builder();

        public YahooOAuth2TokenRefreshProvider() {
            // Points the builder at the get_token path under oauth2 on the Yahoo login host, over
            // HTTPS.
            uriBuilder.scheme("https").authority("api.login.yahoo.com")
                    .appendPath("oauth2")
                    .appendPath("get_token");
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            // The same builder instance is returned on every call, so anything appended to it
            // stays for later calls on this provider.
            return uriBuilder;
        }

        @Override
        public String getUserAgent() {
            // Null means this provider supplies no User-Agent value.
            return null;
        }

        @Override
        public void sign(Uri.Builder uri, SignCreator signCreator) {

        }
    }
}
