/*
 * Declares a getter for a lock-time key string.
 */
package ru.pelraro.ui.fragments.settings.pin;

public interface TimerPreferenceInterface {

    String getLockTimeKey();
}
