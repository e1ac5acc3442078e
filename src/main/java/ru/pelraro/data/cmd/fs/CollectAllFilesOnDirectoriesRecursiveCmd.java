/*
 * Collects every non-directory file found under the given directories, walking subdirectories
 * recursively, into one set on the FILE_IO executor.
 */
package ru.pelraro.data.cmd.fs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class CollectAllFilesOnDirectoriesRecursiveCmd extends Command<Collection<File>, Set<File>> {

	public CollectAllFilesOnDirectoriesRecursiveCmd(@NonNull Collection<File> directories) {
		// Copying into a HashSet drops duplicate roots, so each directory is walked once.
		super(new HashSet<>(directories));
	}

	@Nullable
	@Override
	protected Set<File> onExecute(ExecutorSelector selector) {
		return collectAllFiles(selector);
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getCommandExecutor("FILE_IO");
	}

	@Nullable
	protected Set<File> collectAllFiles(ExecutorSelector selector) {
		Set<File> files = new HashSet<>();
		for (File param : getParams()) {
			// Adding to a set removes files reached from two overlapping roots, with equality
			// judged by path.
			files.addAll(listFilesRecursive(param));
		}
		return files;
	}

	protected List<File> listFilesRecursive(File directory) {
		File[] files = directory.listFiles();
		// A root that is a plain file or cannot be listed contributes nothing.
		if (files == null) {
			return Collections.emptyList();
		}
		List<File> result = new ArrayList<>();
		for (File file : files) {
			// Directories are descended into but never added themselves.
			if (file.isDirectory()) {
				result.addAll(listFilesRecursive(file));
			} else {
				result.add(file);
			}
		}
		return result;
	}
}
