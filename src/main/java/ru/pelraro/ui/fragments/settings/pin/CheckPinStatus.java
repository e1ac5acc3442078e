package ru.pelraro.ui.fragments.settings.pin;

/**
 * Result of checking a PIN against the stored one.
 */
public enum CheckPinStatus {
    /**
     * The PIN is the stored one.
     */
    VALID,
    /**
     * A PIN is stored and this is not it.
     */
    INVALID,
    /**
     * The check could not be made: no PIN is stored or the storage could not be read.
     */
    ERROR
}
