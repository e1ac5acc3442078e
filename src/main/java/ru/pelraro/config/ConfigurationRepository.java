/*
 * Abstract source of the current configuration. Both static accessors return the implementation
 * registered with the Locator for the given context.
 */
package ru.pelraro.config;

import android.content.Context;

import ru.pelraro.utils.Locator;

public abstract class ConfigurationRepository {
    public static ConfigurationRepository getInstance(Context context) {
        return Locator.from(context).locate(ConfigurationRepository.class);
    }

    public static ConfigurationRepository from(Context context) {
        return getInstance(context);
    }

    public abstract Configuration getConfiguration();
}
