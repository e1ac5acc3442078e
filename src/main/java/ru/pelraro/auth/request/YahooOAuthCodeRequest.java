/*
 * OAuth code request whose Params add a redirect_uri GET parameter to those of
 * OAuthCodeRequestBase.Params.
 */
package ru.pelraro.auth.request;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "YahooOAuthCodeRequest", logLevel = Level.V)
public class YahooOAuthCodeRequest extends OAuthCodeRequestBase<YahooOAuthCodeRequest.Params> {

    private static final Log LOG = Log.getLog(YahooOAuthCodeRequest.class);

    public static class Params extends OAuthCodeRequestBase.Params {

        @Param(method = HttpMethod.GET, name = "redirect_uri")
        private String mRedirectUrl;
    }
}
