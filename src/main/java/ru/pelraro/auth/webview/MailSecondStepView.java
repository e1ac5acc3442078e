/*
 * Callbacks a view implements to show progress, error, retry or success.
 */
package ru.pelraro.auth.webview;

public interface MailSecondStepView {

    void showProgress();

    void hideProgress();

    void showError();

    void showRetry();

    void showSuccess();
}
