/*
 * Adapts a Google API client TokenResponse to OAuthTokenResponse by forwarding the access token,
 * refresh token and expiry reads to the wrapped object on each call, so nothing is cached here.
 */
package ru.pelraro.auth.webview;

import androidx.annotation.Nullable;

import com.google.api.client.auth.oauth2.TokenResponse;

public class GoogleClientTokenResponse implements OAuthTokenResponse {

    private final TokenResponse tokenResponse;

    public GoogleClientTokenResponse(TokenResponse tokenResponse) {
        this.tokenResponse = tokenResponse;
    }

    @Nullable
    @Override
    public String getAccessToken() {
        return tokenResponse.getAccessToken();
    }

    @Nullable
    @Override
    public String getRefreshToken() {
        return tokenResponse.getRefreshToken();
    }

    @Nullable
    @Override
    public Long getExpiresInSeconds() {
        return tokenResponse.getExpiresInSeconds();
    }
}
