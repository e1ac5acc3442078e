/*
 * Each default method computes its value from the other, so an implementation must override at
 * least one of the two.
 */
package ru.pelraro.auth.webview;

import androidx.annotation.Nullable;

/**
 * The tokens an OAuth library got from a provider. Libraries give the expiry either as a moment
 * or as seconds from now; an implementation gives one of them, and the other one is worked out
 * from it.
 */
public interface OAuthTokenResponse {

    @Nullable
    String getAccessToken();

    @Nullable
    String getRefreshToken();

    /**
     * The moment the access token expires, in milliseconds since the epoch.
     */
    @Nullable
    default Long getExpiresAt() {
        Long expiresIn = getExpiresInSeconds();
        // For example, 3600 seconds gives now plus 3,600,000 ms. Going the other way, integer
        // division drops the partial second, so 1,999 ms left gives 1.
        return expiresIn == null ? null : System.currentTimeMillis() + expiresIn * 1000L;
    }

    @Nullable
    default Long getExpiresInSeconds() {
        Long expiresAt = getExpiresAt();
        return expiresAt == null ? null : (expiresAt - System.currentTimeMillis()) / 1000L;
    }
}
