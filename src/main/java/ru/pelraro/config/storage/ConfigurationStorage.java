/*
 * Abstracts where a configuration comes from; readConfiguration returns a command to run, not the
 * data itself.
 */
package ru.pelraro.config.storage;

import ru.pelraro.mailbox.cmd.Command;

/**
 * A place a configuration is read from. The command's result is a LoadConfigurationResult.
 */
public interface ConfigurationStorage {
    Command<?, Object> readConfiguration();
}
