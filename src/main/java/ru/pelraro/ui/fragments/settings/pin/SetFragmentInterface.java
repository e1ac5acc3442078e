/*
 * Declares one callback that receives a PinFragmentBase.
 */
package ru.pelraro.ui.fragments.settings.pin;

interface SetFragmentInterface {
    void setFragment(PinFragmentBase fragment);
}
