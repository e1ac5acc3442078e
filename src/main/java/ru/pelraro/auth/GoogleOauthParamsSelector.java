/*
 * Picks OAuth parameters from one of two providers: the native one when Google native auth is
 * available, otherwise the web one.
 */
package ru.pelraro.auth;

import android.content.Context;

import ru.pelraro.OauthParams;

public class GoogleOauthParamsSelector extends OauthParamsProvider {

    private OauthParamsProvider nativeParamsProvider;
    private OauthParamsProvider webParamsProvider;

    public GoogleOauthParamsSelector(OauthParamsProvider nativeParamsProvider, OauthParamsProvider webParamsProvider) {
        this.nativeParamsProvider = nativeParamsProvider;
        this.webParamsProvider = webParamsProvider;
    }

    @Override
    public OauthParams getOauthParams(String authAction, Context context) {
        // This is checked on every call, so the choice follows the current device state; either
        // provider gets the same action and context.
        if (GoogleNativeAuthUtil.isNativeAuthAvailable(context)) {
            return nativeParamsProvider.getOauthParams(authAction, context);
        }

        return webParamsProvider.getOauthParams(authAction, context);
    }
}
