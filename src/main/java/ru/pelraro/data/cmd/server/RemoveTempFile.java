/*
 * Runs on the FILE_IO executor as a command whose params are a file path. The outcome is OK when
 * there is nothing left at that path afterwards, and ERROR only when an existing file could not be
 * deleted.
 */
package ru.pelraro.data.cmd.server;

import androidx.annotation.NonNull;

import java.io.File;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Deletes a temporary file (the image an avatar was made from, for one); a file that is no longer
 * there counts as deleted.
 */
@LogConfig(logLevel = Level.D, logTag = "RemoveTempFile")
public class RemoveTempFile extends Command<String, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(RemoveTempFile.class);

    public RemoveTempFile(String path) {
        super(path);
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        String path = getParams();
        // A null path means there is nothing to delete, so this counts as done and not as a
        // failure.
        if (path == null) {
            return new CommandStatus.OK<>();
        }
        File file = new File(path);
        // delete is only tried when the file exists, thanks to short-circuit evaluation, so a
        // missing file or a successful delete both end as OK.
        if (!file.exists() || file.delete()) {
            return new CommandStatus.OK<>();
        }
        LOG.w("Unable to delete " + path);
        return new CommandStatus.ERROR<>();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // File deletion is blocking I/O, so it goes to the executor named FILE_IO.
        return selector.getExecutor("FILE_IO");
    }
}
