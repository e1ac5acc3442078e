/*
 * Holds the outcome of a registration sign-in for SignupConfirmDelegate, which is either an OAuth
 * access and refresh token pair or a session cookie, depending on the constructor used.
 */
package ru.pelraro.registration.ui;

import androidx.annotation.Nullable;

import ru.pelraro.auth.request.AuthorizeRequestCommand;

public class RegistrationResultImpl implements SignupConfirmDelegate.RegistrationResult {
    private String mCookie;
    private String mAccess;
    private String mRefresh;

    public RegistrationResultImpl(AuthorizeRequestCommand.OAuthTokensResult result) {
        // Only the token fields are set here; the cookie stays null.
        mAccess = result.getAccessToken();
        mRefresh = result.getRefreshToken();
    }

    public RegistrationResultImpl(AuthorizeRequestCommand.MpopCookieResult result) {
        // Only the cookie is set here; both token getters return null.
        mCookie = result.getCookie();
    }

    @Nullable
    @Override
    public String getCookie() {
        return mCookie;
    }

    @Nullable
    @Override
    public String getAccessToken() {
        return mAccess;
    }

    @Nullable
    @Override
    public String getRefreshToken() {
        return mRefresh;
    }

}
