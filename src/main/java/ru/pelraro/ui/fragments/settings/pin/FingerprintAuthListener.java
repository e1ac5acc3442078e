/*
 * The callbacks through which FingerprintImpl reports a success, an unrecognised finger and a
 * sensor lockout to a PIN screen.
 */
package ru.pelraro.ui.fragments.settings.pin;

/**
 * Results of a fingerprint authentication.
 */
public interface FingerprintAuthListener {

    void onAuthSucceeded();

    /**
     * A finger was read but not recognised; listening goes on.
     */
    void onAuthFailed();

    /**
     * Too many failed attempts: the sensor is locked for a while and listening has stopped.
     */
    void onLockedOut();
}
