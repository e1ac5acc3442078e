/*
 * A single-method callback; valid turns true once the typed number is long enough to be a phone
 * number.
 */
package ru.pelraro.registration.ui;

/**
 * Told by a phone editor when the number typed becomes long enough to be a phone number, or stops
 * being so.
 */
public interface PhoneTextLengthChanged {

    void onPhoneValidationChanged(boolean valid);
}
