/*
 * Injectable check for whether the Facebook app is present; implementations decide how to detect
 * it.
 */
package ru.pelraro.util;

/**
 * Tells whether the Facebook application is installed on the device.
 */
public interface FacebookAppChecker {

    boolean isInstalled();
}
