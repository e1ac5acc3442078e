/*
 * Base for cleanup commands that return how many files they removed, run on the FILE_IO executor.
 * deleteFile removes one file and then climbs its parent chain, deleting each directory that the
 * stop condition lets through and that has no entries accepted by the filter. Param carries that
 * filter and stop condition for the subclasses.
 */
package ru.pelraro.data.cmd.fs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.FileUtils;

public abstract class CleanUpRecursiveCmd<T extends CleanUpRecursiveCmd.Param> extends Command<T, Integer> {

	private static final Log log = Log.getLog(CleanUpRecursiveCmd.class);

	public CleanUpRecursiveCmd(T param) {
		super(param);
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getCommandExecutor("FILE_IO");
	}

	protected boolean deleteFile(File file) {
		// Returns false without touching parents when the file is missing or cannot be deleted.
		if (file.exists() && file.delete()) {
			log.i("File " + file.getAbsolutePath() + " is deleted");
			try {
				// The file is already gone here; an IOException while pruning parents still makes
				// the method return false, so callers do not count it.
				deleteEmptyParents(file.getParentFile());
				return true;
			} catch (IOException e) {
				log.e("Cant delete file " + file.getAbsolutePath(), e);
				return false;
			}
		}
		return false;
	}

	private void deleteEmptyParents(File parent) throws IOException {
		// Pruning goes on only while shouldStop returns true; false halts the climb at that
		// directory.
		if (parent.isDirectory() && getParams().getStopCondition().shouldStop(parent)) {
			// With a null filter, listFiles returns every entry; with a filter, a directory
			// holding only rejected entries counts as empty and is deleted along with them.
			File[] children = parent.listFiles(getParams().getFilter());
			if (children != null && children.length == 0) {
				FileUtils.delete(parent);
				// Climbs one level per call and ends at the first directory that is non-empty or
				// not allowed.
				deleteEmptyParents(parent.getParentFile());
			}
		}
	}

	/**
	 * Checked for each directory during pruning; true lets that directory be removed and the climb
	 * continue.
	 */
	public interface ConditionToStop {
		boolean shouldStop(@NonNull File currentParent);
	}

	public static class Param {
		@Nullable
		private final FilenameFilter filter;
		@NonNull
		private final ConditionToStop stopCondition;

		public Param(@NonNull ConditionToStop conditionToStop, @Nullable FilenameFilter filter) {
			this.filter = filter;
			this.stopCondition = conditionToStop;
		}

		public FilenameFilter getFilter() {
			return filter;
		}

		public ConditionToStop getStopCondition() {
			return stopCondition;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Param param = (Param) o;

			// Compares filters null-safely; two null filters are equal.
			if (filter != null ? !filter.equals(param.filter) : param.filter != null) return false;
			return stopCondition.equals(param.stopCondition);
		}

		@Override
		public int hashCode() {
			int result = filter != null ? filter.hashCode() : 0;
			result = 31 * result + stopCondition.hashCode();
			return result;
		}
	}
}
