/*
 * A file-read command that parses the file's text as a JSON configuration. The result is a
 * DTORawConfiguration that keeps both the parsed configuration and the raw text. JSON syntax
 * errors and missing required fields are logged and give null, not an exception.
 */
package ru.pelraro.config;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.config.dto.DTORawConfigurationImpl;
import ru.pelraro.data.cmd.fs.ReadFileCommand;
import ru.pelraro.mailapp.DTOConfigurationImpl;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ReadConfigurationFromDiskCommand", logLevel = Level.D)
public class ReadConfigurationFromDiskCommand extends ReadFileCommand<DTORawConfiguration> {
    private Context context;
    private static final Log LOG = Log.getLog(ReadConfigurationFromDiskCommand.class);

    public ReadConfigurationFromDiskCommand(Context context, String path) {
        super(path);
        this.context = context;
    }

    @Nullable
    @Override
    protected DTORawConfiguration parseContent(String content) {
        return  parseConfiguration(content);
    }

    @Nullable
    protected DTORawConfiguration parseConfiguration(String configuration) {
        try {
            JSONObject jsonObject = new JSONObject(configuration);
            DTOConfigurationImpl config = new MailAppConfigurationParser(new AnalyticsSenderImpl(context)).parse(jsonObject);
            return new DTORawConfigurationImpl(config, configuration);
        } catch (JSONException | RequiredFieldException e) {
            LOG.e("Unable to parse json configuration from disk", e);
            return null;
        }
    }
}
