/*
 * Immutable holder of three nullable values that describe a refused request; getAuthorizationType
 * reads the auth command creator's name on each call.
 */
package ru.pelraro.network;

import androidx.annotation.Nullable;

/**
 * What a request that failed for lack of authorization knows about it: the account it was made
 * for, the token it used (if any) and how to authorize that account again.
 */
public class NoAuthInfo {

    @Nullable
    private final String email;
    @Nullable
    private final AuthCommandCreator authCommandCreator;
    @Nullable
    private final String token;

    /**
     * Any of the three may be null, and nothing here checks that at least one of them is set.
     */
    public NoAuthInfo(@Nullable String email, @Nullable AuthCommandCreator authCommandCreator, @Nullable String token) {
        this.email = email;
        this.authCommandCreator = authCommandCreator;
        this.token = token;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public AuthCommandCreator getAuthCommandCreator() {
        return authCommandCreator;
    }

    /**
     * The token the failed request was sent with; null when it had none.
     */
    @Nullable
    public String getToken() {
        return token;
    }

    /**
     * The kind of authorization to repeat, as named by the auth command creator; null without one.
     */
    @Nullable
    public String getAuthorizationType() {
        return authCommandCreator != null ? authCommandCreator.getName() : null;
    }

    @Override
    public String toString() {
        // The token is left out and the creator appears only by its name, so logging an instance
        // prints only the email and the authorization type.
        return "NoAuthInfo{email=" + email + ", authorizationType=" + getAuthorizationType() + "}";
    }
}
