/*
 * Only static members: the two extra keys and a builder for the result intent that the SDK screen
 * returns.
 */
package ru.pelraro.auth.sdk;

import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * The answer of the SDK login screen to the client app.
 */
public class MailRuSdkServiceActivity {

    public static final String EXTRA_AUTH_CODE = "ru.pelraro.auth.sdk.EXTRA_AUTH_CODE";
    public static final String EXTRA_ERROR = "ru.pelraro.auth.sdk.EXTRA_ERROR";

    private MailRuSdkServiceActivity() {
    }

    /**
     * The result intent carrying the authorization code, or the error when there is no code.
     */
    public static Intent createResultIntent(@Nullable String authCode, @Nullable String error) {
        Intent intent = new Intent();
        // A null value is left out rather than stored, so the receiver can test for the key; when
        // both values are given, both extras are present.
        if (authCode != null) {
            intent.putExtra(EXTRA_AUTH_CODE, authCode);
        }
        if (error != null) {
            intent.putExtra(EXTRA_ERROR, error);
        }
        return intent;
    }
}
