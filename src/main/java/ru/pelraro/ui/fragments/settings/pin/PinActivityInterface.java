package ru.pelraro.ui.fragments.settings.pin;

/**
 * What a PIN screen asks of the activity that hosts it.
 */
public interface PinActivityInterface {

    /**
     * While locked (too many wrong PINs) the screen cannot be left with back.
     */
    void setLocked(boolean locked);

    /**
     * Gives up the PIN: the activity asks its caller to reset the PIN and start over.
     */
    void logout();

    /**
     * Whether fingerprint unlocking is offered right now.
     */
    void onFingerprintStateChanged(boolean available);
}
