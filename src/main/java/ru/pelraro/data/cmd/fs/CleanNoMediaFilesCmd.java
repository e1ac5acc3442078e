/*
 * Deletes each given file whose parent directory has no entries accepted by the filter from the
 * params, counting the deletions. Each deletion goes through the base class's deleteFile, which
 * also removes parent folders left empty.
 */
package ru.pelraro.data.cmd.fs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Set;

import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class CleanNoMediaFilesCmd extends CleanUpRecursiveCmd<CleanNoMediaFilesCmd.Param> {

	public CleanNoMediaFilesCmd(Param param) {
		super(param);
	}

	@Nullable
	@Override
	protected Integer onExecute(ExecutorSelector selector) {
		return cleanNoMediaFiles(selector);
	}


	@Nullable
	protected Integer cleanNoMediaFiles(ExecutorSelector selector) {
		int count = 0;
		for (File file : getParams().getFiles()) {
			// The filtered listing includes the file itself, so an empty result means the filter
			// rejects every entry of the parent, this file too; a null listing skips the file.
			String[] children = file.getParentFile().list(getParams().getFilter());
			if (children != null && children.length == 0) {
				if (deleteFile(file)) {
					count++;
				}
			}
		}

		return count;
	}

	public static class Param extends CleanUpRecursiveCmd.Param {

		@NonNull
		private final Set<File> files;

		public Param(@NonNull ConditionToStop conditionToStop, @NonNull Set<File> files) {
			super(conditionToStop, new NoMediaFilter());
			this.files = files;
		}

		public Set<File> getFiles() {
			return files;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			Param param = (Param) o;
			// Only the file sets are compared, so params with different stop conditions or filters
			// count as equal when their files match.
			return files.equals(param.files);
		}

		@Override
		public int hashCode() {
			return files.hashCode();
		}
	}
}
