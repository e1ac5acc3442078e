/*
 * Declares the PIN storage type, with no members of its own.
 */
package ru.pelraro.ui.fragments.settings.pin;

public interface PinStorage {

}
