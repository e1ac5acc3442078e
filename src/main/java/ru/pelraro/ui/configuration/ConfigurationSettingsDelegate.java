/*
 * Builds the settings form and writes edited settings to disk. createSettingsField fills a fresh
 * field definition from the configuration's raw form and from the configuration of its
 * SETTINGS-typed entry. If there is no such entry, a new DTOConfigurationImpl takes its place.
 * saveSettings maps the SETTINGS file name through the directory repository and runs an update
 * command on the request arbiter found through the locator. It returns the command's future
 * unobserved, so the caller decides where the result is handled.
 */
package ru.pelraro.ui.configuration;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONObject;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.UpdateSettingsConfigurationOnDiskCommand;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.flexsettings.field.Field;
import ru.pelraro.mailapp.ConfigSettingsDefinition;
import ru.pelraro.mailapp.ConfigSettingsMapper;
import ru.pelraro.mailapp.DTOConfiguration;
import ru.pelraro.mailapp.DTOConfigurationImpl;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.utils.Locator;

public class ConfigurationSettingsDelegate {

    /**
     * Needed to reach the configuration repository, the directory repository and the locator.
     */
    private final Context context;

    public ConfigurationSettingsDelegate(Context context) {

        this.context = context;
    }

    public Field createSettingsField () {
        Field field = ConfigSettingsDefinition.create();
        Configuration config = ConfigurationRepository.getInstance(context).getConfiguration();
        List<Pair<ConfigurationType, DTORawConfiguration>> configList = config.getRawConfigurationPairs();
        // The field is filled through its strict-object view, with the full raw configuration
        // first and the settings-only configuration second.
        ConfigSettingsMapper.buildConfigSettings(field.asStrictObject(),
                config.getRawConfiguration(),
                findSettingsRaw(configList));
        return field;
    }

    public ObservableFuture<Boolean> saveSettings(String json) {
        // The file name is derived from the SETTINGS type, so only the settings file is rewritten.
        String settingsConfigurationFileName = DirectoryRepository
                .from(context).getFileName(ConfigurationType.SETTINGS.getFileName());
        UpdateSettingsConfigurationOnDiskCommand updateSettingsCommand = new UpdateSettingsConfigurationOnDiskCommand(json, settingsConfigurationFileName);
        return updateSettingsCommand.execute(Locator.locate(context, RequestArbiter.class));
    }

    public ObservableFuture<Boolean> saveDefaultSettings() {
        // Writes an empty JSON object, "{}", through the same path as a normal save.
        return saveSettings(new JSONObject().toString());
    }

    @NonNull
    private DTOConfiguration findSettingsRaw(List<Pair<ConfigurationType, DTORawConfiguration>> configList) {
        // Returns the first SETTINGS pair found, so any later duplicates are ignored. With no
        // match it returns a new DTOConfigurationImpl, which keeps the @NonNull promise.
        for (Pair<ConfigurationType, DTORawConfiguration> config : configList) {
            if (config.first == ConfigurationType.SETTINGS) {
                return config.second.getConfiguration();
            }
        }
        return new DTOConfigurationImpl();
    }
}
