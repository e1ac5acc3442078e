/*
 * Callback with two error signals, one bare and one carrying a message.
 */
package ru.pelraro.auth;

public interface ErrorDelegate {
    public void onError();
    public void onErrorMessage(final String message);
}
