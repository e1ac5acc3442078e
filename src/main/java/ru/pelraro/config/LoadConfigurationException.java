/*
 * A checked exception with a fixed message, so callers must handle a failed load.
 */
package ru.pelraro.config;

/**
 * The configuration could not be loaded: the status of the load was not OK.
 */
public class LoadConfigurationException extends Exception {

    public LoadConfigurationException() {
        super("Unable to load configuration");
    }
}
