/*
 * Extends the configuration storage contract with command factories for writing typed raw
 * configuration pairs and for reading back chosen configuration types.
 */
package ru.pelraro.config.storage;

import android.util.Pair;

import java.util.List;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.mailbox.cmd.Command;

public interface LocalConfigurationStorage extends ConfigurationStorage {
    Command updateConfiguration(List<Pair<ConfigurationType, DTORawConfiguration>> configuration);
    Command readConfigurationTypes(List<ConfigurationType> types);
}
