/*
 * Callback that hands the caller an OAuth info result together with its OperationStatus.
 */
package ru.pelraro.mailapp.service.oauth;

import androidx.annotation.Nullable;

/**
 * Receives the result of a call to the mail app's OAuth info service; the result is null unless
 * the status is RESULT_OK.
 */
public interface ResultCallback<T> {

    void onResult(@Nullable T result, OperationStatus status);
}
