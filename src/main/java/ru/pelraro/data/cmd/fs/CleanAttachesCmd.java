/*
 * Decides which attachment files to keep and deletes every other cached file under the login's
 * image directory. Each attachment info is resolved to a file, and kept files are added to a set
 * while a running byte total stays within the size budget; with the limit disabled, every resolved
 * file is kept. Cached files inside the attach directory that are not in that set go through the
 * base class's deleteFile, which also prunes emptied parent folders. The result is the number of
 * files removed.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "CleanAttachesCmd", logCategory = "IO")
public class CleanAttachesCmd extends CleanUpRecursiveCmd<CleanAttachesCmd.Param> {

	private final Context mContext;
	private final DirectoryRepository mDirectoryRepository;

	public CleanAttachesCmd(Context context, Param param) {
		super(param);
		mContext = context;
		// The repository is looked up once, at construction, and then used by every run of the
		// command.
		mDirectoryRepository = Locator.from(mContext).locate(DirectoryRepository.class);
	}

	@Nullable
	@Override
	protected Integer onExecute(ExecutorSelector selector) {
		return cleanAttaches(selector);
	}


	@Nullable
	protected Integer cleanAttaches(ExecutorSelector selector) {
		final long currentTimeMillis = System.currentTimeMillis();
		// Cutoff is now minus the configured age; for maxAgeDays 7, ageMillis is 604,800,000, so
		// the cutoff lies exactly one week before the current time.
		final long filesOutDataMillis = currentTimeMillis - getParams().ageMillis;

		// Running byte total of the files kept so far; it grows only when a file is added to the
		// keep set.
		long sum = 0;
		// files to keep; every other cached file inside the attach directory is deleted below
		Set<File> filesToKeep = new HashSet<>();

		for (AttachmentHelper.AttachFileInfo attachFileInfo : getParams().attachInfos) {
			File file = AttachmentHelper.getFileForInfo(mContext, attachFileInfo);
			// An info that resolves to no file is skipped: it is neither kept nor counted toward
			// the budget.
			if (file != null) {
				// With the limit disabled, files are kept without reading their length, so sum
				// stays 0.
				if (getParams().isSizeLimitIgnored()) {
					filesToKeep.add(file);
					continue;
				}
				long fileSize = file.length();
				if (attachFileInfo.getSize() < filesOutDataMillis) {
					// Keeps the file only if it fits the remaining budget: with limit 100 and sum
					// 80, a 30-byte file (110) is skipped but a later 20-byte file still fits, so
					// list order decides which files survive.
					if (sum + fileSize <= getParams().sizeLimit) {
						sum += fileSize;
						filesToKeep.add(file);
					}
				} else if (getParams().sizeLimit - sum > 0) { // recent file: kept while the size limit is not used up
					sum += fileSize;
					filesToKeep.add(file);
				}
			}
		}

		int removedCount = 0;
		File attachDir = mDirectoryRepository.getImageDirFor(getParams().login);
		// With no directory, or one that does not exist, nothing is deleted and 0 is returned.
		if (attachDir != null && attachDir.exists()) {
			for (File file : getParams().cachedFiles) {
				if (AttachmentHelper.isInsideDirectory(attachDir, file)) {
					// Matching uses File.equals, which compares path names, so a cached file and
					// its resolved file must use the same path form to be kept.
					if (!filesToKeep.contains(file)) {
						// Counted only when the file existed, was deleted and pruning of its
						// parents did not fail.
						if (deleteFile(file)) {
							removedCount++;
						}
					}
				}
			}
		}

		return removedCount;
	}

	public static class Param extends CleanUpRecursiveCmd.Param {

		@NonNull
		private final List<AttachmentHelper.AttachFileInfo> attachInfos;
		@NonNull
		private final Set<File> cachedFiles;
		private final String login;
		private final long sizeLimit;
		private final boolean sizeLimitIgnored;
		private final long ageMillis;

		public Param(@NonNull ConditionToStop conditionToStop, @NonNull List<AttachmentHelper.AttachFileInfo> attachInfos, @NonNull Set<File> cachedFiles, String login, long sizeLimit, int maxAgeDays) {
			super(conditionToStop, new NoMediaFilter());
			this.attachInfos = attachInfos;
			this.cachedFiles = cachedFiles;
			this.login = login;
			this.sizeLimit = sizeLimit;
			// Days become milliseconds, for example 30 days gives 2,592,000,000.
			ageMillis = TimeUnit.DAYS.toMillis(maxAgeDays);
			// a limit of -11 turns the size limit off: every known attach is kept
			sizeLimitIgnored = this.sizeLimit == -11L;
		}

		private boolean isSizeLimitIgnored() {
			return sizeLimitIgnored;
		}

		@Override
		public String toString() {
			return "{" +
					"super: " + super.toString() +
					", mInfoList: " + attachInfos +
					", mFilesInCache: " + cachedFiles +
					", mLogin: " + login +
					", mLimitSizeByte: " + sizeLimit +
					'}';
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			// Base-class equality (filter and stop condition) must also hold for two params to be
			// equal.
			if (!super.equals(o)) return false;
			CleanAttachesCmd.Param param = (CleanAttachesCmd.Param) o;
			return sizeLimit == param.sizeLimit &&
					sizeLimitIgnored == param.sizeLimitIgnored &&
					ageMillis == param.ageMillis &&
					Objects.equals(attachInfos, param.attachInfos) &&
					Objects.equals(cachedFiles, param.cachedFiles) &&
					Objects.equals(login, param.login);
		}

		@Override
		public int hashCode() {
			return Objects.hash(super.hashCode(), attachInfos, cachedFiles, login, sizeLimit, sizeLimitIgnored, ageMillis);
		}
	}
}
