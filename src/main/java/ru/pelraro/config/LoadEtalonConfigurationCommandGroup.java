/*
 * Command group holding one asset load of configuration.json. When that load returns a
 * configuration, the group adds it to a LoadConfigurationResult as the RB type and makes that
 * object the group's result. Any other command's result passes through unchanged.
 */
package ru.pelraro.config;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class LoadEtalonConfigurationCommandGroup extends CommandGroup {

    private LoadConfigurationResult configurationResult = new LoadConfigurationResult();

    public LoadEtalonConfigurationCommandGroup(Context context) {
        addCommand(new LoadEtalonConfiguration(context, "configuration.json"));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector selector) throws JSONException {
        R result = super.onExecuteCommand(command, selector);
        if (!(command instanceof LoadEtalonConfiguration)) {
            return result;
        }
        // A null result means the load failed, so nothing is recorded and the group result stays
        // unset.
        if (result == null) {
            return null;
        }
        LoadEtalonConfiguration configuration = (LoadEtalonConfiguration) command;
        // Only the configuration.json load is recorded; a LoadEtalonConfiguration with another
        // path passes through untouched.
        if (configuration.getParams().equals("configuration.json")) {
            configurationResult.addResult(ConfigurationType.RB, configuration.getResult());
            setResult(configurationResult);
        }

        return result;
    }
}
