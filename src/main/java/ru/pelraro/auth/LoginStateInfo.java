package ru.pelraro.auth;

/**
 * Tells a login flow navigator how the login screen was started.
 */
public interface LoginStateInfo {

    /**
     * True when the screen was opened to go on to registration, so the flow must not start from
     * its first screen.
     */
    boolean shouldMoveToRegistration();
}
