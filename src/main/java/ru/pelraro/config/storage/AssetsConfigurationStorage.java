/*
 * Supplies the configuration bundled in the application's assets as a command that loads it.
 */
package ru.pelraro.config.storage;

import android.content.Context;

import ru.pelraro.config.LoadEtalonConfigurationCommandGroup;
import ru.pelraro.mailbox.cmd.Command;

/**
 * The configuration bundled with the application, read from the assets.
 */
public class AssetsConfigurationStorage implements ConfigurationStorage {
    /**
     * Passed to every load command this storage builds.
     */
    private final Context context;

    public AssetsConfigurationStorage(Context context) {
        this.context = context;
    }

    @Override
    public Command<?, Object> readConfiguration() {
        // Each call builds a new command; nothing runs until the caller executes it.
        return new LoadEtalonConfigurationCommandGroup(context);
    }
}
