/*
 * Maps a configuration command status for testing. An OK status gets a new OK that wraps its
 * configuration in TestingOverrideConfigurationWrapper with the context; any other status is
 * returned unchanged.
 */
package ru.pelraro.config;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.NullCheckMapper;
import ru.pelraro.network.NetworkCommand;

public class TestingConfigurationFutureMapper extends NullCheckMapper<CommandStatus<Configuration>, CommandStatus<Configuration>> {
    private final Context context;

    public TestingConfigurationFutureMapper(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public CommandStatus<Configuration> mapNonNull(@NonNull CommandStatus<Configuration> from) {
        return applyTestingOverride(from);
    }

    public CommandStatus<Configuration> applyTestingOverride(@NonNull CommandStatus<Configuration> from) {
        // Only a status that NetworkCommand.statusOK accepts is rewrapped, so error statuses keep
        // their original object.
        if (NetworkCommand.statusOK(from)) {
            return new CommandStatus.OK<Configuration>(new TestingOverrideConfigurationWrapper(from.getData(), context));
        }
        return from;
    }
}
