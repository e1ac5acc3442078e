/*
 * Login request that sends the base OAuth login parameters plus a redirect_uri GET parameter to
 * the path named in @UrlPath. The constructor wraps the OAuth parameters and the url argument into
 * Params and hands them to BaseOAuthLoginRequest.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.OauthParams;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = "oauth2_yahoo_token")
@LogConfig(logTag = "YahooOAuthLoginRequest", logLevel = Level.V)
public class YahooOAuthLoginRequest extends BaseOAuthLoginRequest<YahooOAuthLoginRequest.Params> {

    private static final Log LOG = Log.getLog(YahooOAuthLoginRequest.class);


    public YahooOAuthLoginRequest(Context context, HostProvider hostProvider, String url, OauthParams oauthParams) {
        // The url argument is passed as the second constructor argument of Params, which is named
        // siteID.
        super(context, hostProvider, new Params(oauthParams, url));
    }

    public static class Params extends BaseOAuthLoginRequest.Params {

        @Param(method = HttpMethod.GET, name = "redirect_uri")
        private final String mRedirectUri;

        public Params(OauthParams oauthParams, String siteID) {
            super(oauthParams, siteID);
            // The redirect URI is read once from oauthParams at construction, and the final field
            // keeps that value.
            mRedirectUri = oauthParams.getRedirectUri();
        }
    }
}
