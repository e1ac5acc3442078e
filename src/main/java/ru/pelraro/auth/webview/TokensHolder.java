/*
 * Pairs a token response with the auth type and login it belongs to, and forwards the token
 * getters to the response.
 */
package ru.pelraro.auth.webview;

import androidx.annotation.Nullable;

import ru.pelraro.auth.Authenticator;

/**
 * The tokens a provider's sign-in screen got, with the account they are for and its auth type.
 */
public class TokensHolder {

    private final OAuthTokenResponse tokenResponse;
    private final Authenticator.Type type;
    @Nullable
    private final String login;

    public TokensHolder(OAuthTokenResponse tokenResponse, Authenticator.Type type, @Nullable String login) {
        this.tokenResponse = tokenResponse;
        this.type = type;
        this.login = login;
    }

    @Nullable
    public String getAccessToken() {
        return tokenResponse.getAccessToken();
    }

    @Nullable
    public String getRefreshToken() {
        return tokenResponse.getRefreshToken();
    }

    @Nullable
    public Long getExpiresAt() {
        // When the response gives only seconds, this is computed on each call, so two calls can
        // return slightly different moments.
        return tokenResponse.getExpiresAt();
    }

    public Authenticator.Type getType() {
        return type;
    }

    @Nullable
    public String getLogin() {
        return login;
    }
}
