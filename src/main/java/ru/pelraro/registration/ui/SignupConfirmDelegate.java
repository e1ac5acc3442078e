/*
 * Three entry points, one per confirmation method. Each takes the collected AccountData; the SMS
 * and phone-check paths also take the phone, and the phone-check path takes its token too. Any
 * RegistrationResult getter may return null, so callers check which credential they received.
 */
package ru.pelraro.registration.ui;

import androidx.annotation.Nullable;

/**
 * Finishes a signup after the form: by the captcha answer (anketa), by the SMS code, or by the
 * phone check token; the outcome goes to the screen's ConfirmResultReceiver.
 */
public interface SignupConfirmDelegate {

    void onStartRegAnketaConfirm(AccountData data);

    void onStartRegTokenConfirm(AccountData data, String phone);

    void onStartRegVerifyConfirm(AccountData data, String libverifyToken, String phone);

    /**
     * What a finished signup signs the new account in with: the Mpop cookie, or OAuth tokens.
     */
    interface RegistrationResult {

        @Nullable
        String getCookie();

        @Nullable
        String getAccessToken();

        @Nullable
        String getRefreshToken();
    }
}
