/*
 * Clears the log directory on the FILE_IO executor: calls Log.commit, makes sure the directory
 * exists and deletes every entry in it with FileUtils.delete. The command's params are only its
 * own class object; the directory is kept in a field.
 */
package ru.pelraro.data.cmd.fs;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logTag = "CleanLogCommand", logLevel = Level.D)
public class CleanLogCommand extends Command<Class<?>, CommandStatus<?>> {

    private final File logDirectory;

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        return cleanLogs(selector);
    }

    public CleanLogCommand(File logDirectory) {
        super(CleanLogCommand.class);
        this.logDirectory = logDirectory;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getCommandExecutor("FILE_IO");
    }

    protected CommandStatus<?> cleanLogs(ExecutorSelector selector) {
        Log.commit();
        try {
            // The directory returned here is the one listed, so a missing log directory is created
            // before anything is deleted.
            File loggingFolder = FileUtils.createDirectory(logDirectory);
            File[] files = loggingFolder.listFiles();
            for (File file : files) {
                FileUtils.delete(file);
            }
        } catch (IOException e) {
            // Unlike CleanFolderCmd, the error status carries the exception from directory
            // creation or deletion.
            return new CommandStatus.ERROR<>(e);
        }
        return new CommandStatus.OK<>();
    }
}
