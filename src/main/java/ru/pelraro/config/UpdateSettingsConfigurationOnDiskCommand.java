/*
 * Disk-write command that writes a ready-made string to a file path, with WriteFileCommand doing
 * the actual write.
 */
package ru.pelraro.config;

import androidx.annotation.Nullable;

import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Logs at debug level; note that the constructor takes content first and path second, the reverse
 * of the superclass's order.
 */
@LogConfig(logLevel = Level.D, logTag = "UpdateSettingsConfigurationOnDiskCommand")
public class UpdateSettingsConfigurationOnDiskCommand extends WriteFileCommand<String> {

    public UpdateSettingsConfigurationOnDiskCommand(String content, String filePath) {
        super(filePath, content);
    }

    /**
     * Returns the stored string unchanged as the file content.
     */
    @Nullable
    @Override
    protected String provideContent(String content) {
        return content;
    }

}
