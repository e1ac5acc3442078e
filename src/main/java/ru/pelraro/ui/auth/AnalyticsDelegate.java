/*
 * Reports login failures for analytics: a refused login and password, or another error by its
 * code.
 */
package ru.pelraro.ui.auth;

/**
 * Analytics events of the two-step login screen.
 */
public interface AnalyticsDelegate {

    void onInvalidCredentials();

    void trackLoginError(int errorCode);
}
