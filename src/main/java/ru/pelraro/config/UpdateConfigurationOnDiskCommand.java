package ru.pelraro.config;

import androidx.annotation.Nullable;

import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateConfigurationOnDiskCommand")
public class UpdateConfigurationOnDiskCommand extends WriteFileCommand<DTORawConfiguration> {

    /**
     * The parameter names are swapped relative to their use: the configuration is the content and
     * name is the target file path.
     */
    public UpdateConfigurationOnDiskCommand(DTORawConfiguration path, String name) {
        super(name, path);
    }
    
    @Nullable
    @Override
    protected String provideContent(DTORawConfiguration configuration) {
        // Writes the raw text exactly as received, not a re-serialized form.
        return configuration.getRawText();
    }

}
