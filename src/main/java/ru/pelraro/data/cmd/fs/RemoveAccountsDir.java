/*
 * Deletes each directory in the given set with FileUtils.deleteQuietly on the CACHE_IO executor
 * and reports OK. Deletion failures are not surfaced.
 */
package ru.pelraro.data.cmd.fs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Set;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.FileUtils;

public class RemoveAccountsDir extends Command<Set<File>, CommandStatus<?>> {

    public RemoveAccountsDir(Set<File> folders) {
        super(folders);
        // The command starts out holding a NOT_EXECUTED status until onExecute returns its OK.
        setResult(new CommandStatus.NOT_EXECUTED<>());
    }

    @Override
    @Nullable
    protected CommandStatus<?> onExecute(ExecutorSelector executorSelector) {
        return deleteAccountDirs(executorSelector);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("CACHE_IO");
    }

    @Nullable
    protected CommandStatus<?> deleteAccountDirs(ExecutorSelector executorSelector) {

        Set<File> dirs = getParams();

        // OK is returned whatever happened to each directory, and also for an empty set.
        for (File dir : dirs) {
            FileUtils.deleteQuietly(dir);
        }

        return new CommandStatus.OK<>();
    }
}
