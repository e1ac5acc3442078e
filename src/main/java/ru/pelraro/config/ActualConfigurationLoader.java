/*
 * Callers observe the returned future, whose CommandStatus wraps the Configuration that was
 * loaded.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;

/**
 * Requests the current configuration from the server, stores and applies it.
 */
public interface ActualConfigurationLoader {
    ObservableFuture<CommandStatus<Configuration>> loadActualConfiguration();
}
