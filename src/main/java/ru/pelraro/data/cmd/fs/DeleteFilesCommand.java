/*
 * Deletes the given files in list order with FileUtils.delete on the FILE_IO executor, returning
 * OK after all of them, or ERROR as soon as one deletion fails.
 */
package ru.pelraro.data.cmd.fs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.FileUtils;

public class DeleteFilesCommand extends Command<List<File>, CommandStatus<Void>> {

	@Nullable
	@Override
	protected CommandStatus<Void> onExecute(ExecutorSelector selector) {
		return deleteFiles(selector);
	}

	public DeleteFilesCommand(List<File> files) {
		super(files);
	}

	@NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getCommandExecutor("FILE_IO");
    }

    @Nullable
    protected CommandStatus<Void> deleteFiles(ExecutorSelector selector) {
		for (File file : getParams()) {
			try {
				FileUtils.delete(file);
			} catch (IOException e) {
				// Files later in the list are not attempted; earlier ones stay deleted, and the
				// status carries no exception.
				return new CommandStatus.ERROR<>();
			}
		}
		return new CommandStatus.OK<>();
	}

}
