/*
 * Builds disk-backed configuration commands bound to the stored Android context without running
 * them; callers execute the returned Command themselves.
 */
package ru.pelraro.config.storage;

import android.content.Context;
import android.util.Pair;

import java.util.List;

import ru.pelraro.config.ReadConfigurationFromDiskCommandGroup;
import ru.pelraro.config.UpdateConfigurationCommandGroup;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.mailbox.cmd.Command;

public class LocalConfigurationStorageImpl implements LocalConfigurationStorage {
    private Context context;


    public LocalConfigurationStorageImpl(Context context) {
        this.context = context;
    }

    @Override
    public Command readConfiguration() {
        // Uses the group's context-only constructor, so no type list narrows the read, unlike
        // readConfigurationTypes below.
        return new ReadConfigurationFromDiskCommandGroup(context);
    }

    @Override
    public Command updateConfiguration(List<Pair<ConfigurationType, DTORawConfiguration>> configuration) {
        return new UpdateConfigurationCommandGroup(context, configuration);
    }

    @Override
    public Command readConfigurationTypes(List<ConfigurationType> types) {
        // The same read group, given the requested types as the extra argument.
        return new ReadConfigurationFromDiskCommandGroup(context, types);
    }
}
