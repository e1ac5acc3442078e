/*
 * Google OAuth code request that reuses OAuthCodeRequestBase and its Params unchanged, adding only
 * verbose logging under its own tag.
 */
package ru.pelraro.auth.request;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "GoogleOAuthCodeRequest")
public class GoogleOAuthCodeRequest extends OAuthCodeRequestBase<OAuthCodeRequestBase.Params> {
    private static final Log log = Log.getLog(GoogleOAuthCodeRequest.class);
}
