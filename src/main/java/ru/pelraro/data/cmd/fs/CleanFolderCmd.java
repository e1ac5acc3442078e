/*
 * Deletes each direct child of the given folder with FileUtils.delete on the CACHE_IO executor and
 * reports the outcome as a status: OK when done or when there is nothing to delete, ERROR on the
 * first I/O failure.
 */
package ru.pelraro.data.cmd.fs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

@LogConfig(logTag = "CleanFolderCmd", logLevel = Level.D)
public class CleanFolderCmd extends Command<File, CommandStatus<?>> {

	private static final Log log = Log.getLog(CleanFolderCmd.class);

	@Nullable
	@Override
	protected CommandStatus<?> onExecute(ExecutorSelector selector) {
		return cleanFolder(selector);
	}

	public CleanFolderCmd(@NonNull File directory) {
		super(directory);
		// The command starts out with a NOT_EXECUTED status as its result.
		setResult(new CommandStatus.NOT_EXECUTED<>());
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		// Runs on the CACHE_IO executor, while the other file commands here use FILE_IO.
		return selector.getCommandExecutor("CACHE_IO");
	}

	@Nullable
	protected CommandStatus<?> cleanFolder(ExecutorSelector selector) {
		File folder = getParams();
		File[] files = folder.listFiles();
		// listFiles gives null when the path is not a directory or cannot be read; that case is
		// treated like an empty folder and reported as OK.
		if (files == null || files.length == 0) {
			log.d("Given folder is empty! Returning");
			return new CommandStatus.OK<>();
		}
		log.d("Folder's children count: " + files.length);
		try {
			int cleaned = 0;
			for (File file : files) {
				// The first IOException ends the loop: children already removed stay removed and
				// ERROR is returned.
				FileUtils.delete(file);
				cleaned++;
			}
			log.d("Folder has been cleaned! Children removed: " + cleaned);
		} catch (IOException e) {
			log.e("Unable to clean folder", e);
			return new CommandStatus.ERROR<>();
		}
		return new CommandStatus.OK<>();
	}
}
