/*
 * Immutable pair of an authorization code and an error message returned by an SDK login; either
 * one may be null.
 */
package ru.pelraro.auth.sdk;

import androidx.annotation.Nullable;

/**
 * What an SDK login gives the client app: the authorization code, or the error that stopped it.
 */
public class AuthResult {

    @Nullable
    private final String authCode;
    @Nullable
    private final String error;

    public AuthResult(@Nullable String authCode, @Nullable String error) {
        this.authCode = authCode;
        this.error = error;
    }

    @Nullable
    public String getAuthCode() {
        return authCode;
    }

    @Nullable
    public String getError() {
        return error;
    }

    /**
     * Success needs a code and no error: a result holding both counts as a failure, and so does
     * one holding neither.
     */
    public boolean isSuccess() {
        return authCode != null && error == null;
    }
}
