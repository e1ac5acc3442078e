/*
 * A single sink for login-flow messages, passed between the login activity and its screens.
 */
package ru.pelraro.auth;

/**
 * Receives the auth messages of the login flow; the login activity and its screens pass them to
 * each other through it.
 */
public interface AuthMessageCallback {

    void onMessageHandle(Message message);
}
