/*
 * Adapts an AppAuth TokenResponse to OAuthTokenResponse by returning the wrapped response's access
 * token, refresh token and access-token expiration time directly from its fields.
 */
package ru.pelraro.auth.webview;

import androidx.annotation.Nullable;

import net.openid.appauth.TokenResponse;

public class AppAuthTokenResponse implements OAuthTokenResponse {
    private final TokenResponse tokenResponse;

    public AppAuthTokenResponse(TokenResponse tokenResponse) {
        this.tokenResponse = tokenResponse;
    }

    @Nullable
    @Override
    public String getAccessToken() {
        return tokenResponse.accessToken;
    }

    @Nullable
    @Override
    public String getRefreshToken() {
        return tokenResponse.refreshToken;
    }

    @Nullable
    @Override
    public Long getExpiresAt() {
        // A null expiration time on the wrapped response is returned as null.
        return tokenResponse.accessTokenExpirationTime;
    }
}
