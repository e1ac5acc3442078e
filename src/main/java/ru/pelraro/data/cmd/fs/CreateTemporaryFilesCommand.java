/*
 * Prepares file paths in the repository's temp directory for a list of names. It creates the
 * directory if needed, deletes any existing file with each name and returns an OK status that
 * holds a map from name to File. The files themselves are not created. Any I/O failure ends the
 * run with an ERROR status carrying the exception.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

public class CreateTemporaryFilesCommand extends Command<List<String>, CommandStatus<?>> {

	private final DirectoryRepository directoryRepository;

	@Nullable
	@Override
	protected CommandStatus<?> onExecute(ExecutorSelector selector) {
		return createTemporaryFiles(selector);
	}

	public CreateTemporaryFilesCommand(Context context, List<String> params) {
		super(params);
		directoryRepository = Locator.from(context).locate(DirectoryRepository.class);
	}

	@NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getCommandExecutor("FILE_IO");
    }

    @Nullable
    protected CommandStatus<?> createTemporaryFiles(ExecutorSelector selector) {
        // Keyed by the requested name; a repeated name maps to the same path and replaces its
        // earlier entry.
        Map<String, File> createdFiles = new HashMap<>();
        try {
			File tmpDir = directoryRepository.getTempDir();
			// Failing to create the directory ends the run with ERROR before any name is handled.
			FileUtils.createDirectory(tmpDir);
            for (String tmpFile : getParams()) {
                // An exception here drops the whole map, while files already deleted for earlier
                // names stay deleted.
                createdFiles.put(tmpFile, createTempFile(tmpDir, tmpFile));
            }
        } catch (IOException e) {
            return new CommandStatus.ERROR<>(e);
        }
        return new CommandStatus.OK<>(createdFiles);
    }

	private File createTempFile(File dir, String filename) throws IOException {
		File tmpFile = new File(dir, filename);
		// Only clears an old file so the caller starts fresh; a failed delete is turned into an
		// IOException.
		if (tmpFile.exists()) {
			if (!tmpFile.delete()) {
				throw new IOException("Cannot delete previously created temp file " + filename);
			}
		}
		return tmpFile;
	}
}
