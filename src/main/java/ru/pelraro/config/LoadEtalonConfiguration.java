/*
 * A command that reads the configuration text from the app's assets, at the path given as its
 * parameter, on the FILE_IO executor. It parses that text into a DTORawConfiguration, which keeps
 * both the parsed configuration and the original text. A read error, empty text or parse error
 * gives a null result and is never thrown, so callers must handle null.
 */
package ru.pelraro.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.config.dto.DTORawConfigurationImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.AssetsUtils;

@LogConfig(logTag = "LoadEtalonConfiguration", logLevel = Level.D)
public class LoadEtalonConfiguration extends Command<String, DTORawConfiguration> {

    private final Context context;
    private static final Log LOG = Log.getLog(LoadEtalonConfiguration.class);

    public LoadEtalonConfiguration(Context context, String path) {
        super(path);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        // The asset read and JSON parse run on the executor registered as FILE_IO.
        return executorSelector.getExecutor("FILE_IO");
    }

    @Nullable
    protected DTORawConfiguration loadConfiguration(ExecutorSelector executorSelector) {
        String readData = readConfigurationText();
        // This covers both a failed read, which returns null, and an empty asset file; neither
        // reaches the JSON parser.
        if (TextUtils.isEmpty(readData)) {
            return null;
        }
        return parseConfiguration(readData);
    }

    @Nullable
    private String readConfigurationText() {
        try {
            // The command parameter, for example "configuration.json", is the asset path.
            return AssetsUtils.readAssetFile(context, getParams());
        } catch (IOException e) {
            LOG.e("Unable to read configuration from assets", e);
            return null;
        }
    }

    @Nullable
    private DTORawConfiguration parseConfiguration(String configuration) {
        try {
            JSONObject jsonObject = new JSONObject(configuration);
            // The parser receives an analytics sender built from the same context. The raw text is
            // stored next to the parsed result.
            DTOConfigurationImpl config = new MailAppConfigurationParser(new AnalyticsSenderImpl(context)).parse(jsonObject);
            return new DTORawConfigurationImpl(config, configuration);
        } catch (JSONException | RequiredFieldException e) {
            LOG.e("Unable to parse json configuration from assets", e);
            return null;
        }
    }

    @Nullable
    @Override
    protected DTORawConfiguration onExecute(ExecutorSelector executorSelector) {
        return loadConfiguration(executorSelector);
    }
}
