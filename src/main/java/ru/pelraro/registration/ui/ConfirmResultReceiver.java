/*
 * Three outcomes of a confirmation: the registration result, a list of server errors that can be
 * shown per field, or one resource message.
 */
package ru.pelraro.registration.ui;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.List;

/**
 * Receives the outcome of a signup confirmation started through SignupConfirmDelegate.
 */
public interface ConfirmResultReceiver {

    void onAccountRegistered(SignupConfirmDelegate.RegistrationResult result);

    /**
     * The server's errors; null when the request failed without any.
     */
    void onRegistrationFail(@Nullable List<ErrorValue> errors);

    /**
     * A failure told by one message.
     */
    void onRegistrationFail(@StringRes int errorMsg);
}
