/*
 * Disk-write command that stores a raw configuration DTO at a given path by handing the DTO's raw
 * text to WriteFileCommand as the file content.
 */
package ru.pelraro.config;

import androidx.annotation.Nullable;

import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Logs at debug level under its own tag. The configuration and path are only passed on to
 * WriteFileCommand, which performs the write.
 */
@LogConfig(logLevel = Level.D, logTag = "UpdateConfigurationOnDiskCommand")
public class UpdateConfigurationOnDiskCommand extends WriteFileCommand<DTORawConfiguration> {

    public UpdateConfigurationOnDiskCommand(DTORawConfiguration configuration, String path) {
        super(path, configuration);
    }
    
    /**
     * The file receives getRawText(), not a re-serialised form of the parsed configuration. The
     * group command checks only getConfiguration() for null, not this text.
     */
    @Nullable
    @Override
    protected String provideContent(DTORawConfiguration configuration) {
        return configuration.getRawText();
    }

}
