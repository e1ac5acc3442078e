/*
 * Hosts show a message while a request runs and dismiss it when the request ends.
 */
package ru.pelraro.registration.ui;

/**
 * The activity hosting a registration screen shows the progress of its requests.
 */
public interface ProgressActivityInterface {

    void showProgress(String message);

    void dismissProgress();
}
