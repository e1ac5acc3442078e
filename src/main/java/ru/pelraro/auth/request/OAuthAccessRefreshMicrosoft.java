/*
 * Microsoft variant of the OAuth access refresh that only forwards its arguments to
 * OAuthAccessRefresh and declares an empty UrlPath list.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.OauthParams;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.UrlPath;

@UrlPath(paths = {

})
public class OAuthAccessRefreshMicrosoft extends OAuthAccessRefresh {

    public OAuthAccessRefreshMicrosoft(Context context, HostProvider hostProvider, OauthParams oauthParams, String refreshToken) {
        super(context, hostProvider, oauthParams, refreshToken);
    }
}
