/*
 * Google OAuth login that requests oauth2_google_token. The constructor packs the OAuth parameters
 * and the consumer into BaseOAuthLoginRequest.Params, and the base class performs the request.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.OauthParams;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.UrlPath;

@UrlPath(paths = { "oauth2_google_token" })
public class GoogleOAuthLoginRequest extends BaseOAuthLoginRequest<BaseOAuthLoginRequest.Params> {
    public GoogleOAuthLoginRequest(Context context, HostProvider hostProvider, String consumer, OauthParams oauth2params) {
        super(context, hostProvider, new BaseOAuthLoginRequest.Params(oauth2params, consumer));
    }
}
