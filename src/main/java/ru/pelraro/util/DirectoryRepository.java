/*
 * Declares an abstract API for resolving the app's storage directories, building, finding and
 * deleting files by name, and splitting files into kept and removed sets. The static from method
 * hands out whatever instance the Context's Locator supplies. ShrinkFilesData carries that
 * keep-or-remove split as two sets of files, compared by value.
 */
package ru.pelraro.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.Set;

import ru.pelraro.utils.Locator;

public abstract class DirectoryRepository {

	/**
	 * Nothing is cached here; each call goes back to Locator.from(context) for the instance.
	 */
	public static DirectoryRepository from(Context context) {
		return Locator.from(context).locate(DirectoryRepository.class);
	}

	@Nullable
	public abstract File resolveFile(File file);

	@NonNull
	public abstract File buildFile(String fileName, String logLabel,String logText);

	public abstract List<String> listNames();

	public abstract ShrinkFilesData computeShrinkData(Iterable<String> immutableSet);
	public abstract boolean containsName(String name);

	@NonNull
	public abstract File getBaseDir();

	@Nullable
	public abstract File findFile(String folderName,String fileName,String urlKey);

	public abstract void deleteNamed(String fileName);

	@NonNull
	public abstract File getTempDir();

	@NonNull
	public abstract File getTempDirFor(String fileName);

	@NonNull
	public abstract File getImageDir();

	/**
	 * Unlike getImageDir, this per-name variant is marked Nullable, as are getCacheDirFor and
	 * findFile, so callers must handle a null result.
	 */
	@Nullable
	public abstract File getImageDirFor(String fileName);

	@NonNull
	public abstract File getCacheDir();

	@Nullable
	public abstract File getCacheDirFor(String id);

	@NonNull
	public abstract File getFilesDir();

	public abstract String getFileName(String fileId);

	@NonNull
	public abstract File getLogDir();

	@NonNull
	public abstract File getDownloadDir();

	@NonNull
	public abstract File getExternalDir();

	public abstract boolean isExternalAvailable();

	@Nullable
	public abstract File getAttachmentDir();

	public abstract File getStorageRoot();

	public abstract File getBackupDir();

	public static class ShrinkFilesData {
		private final Set<File> keptFiles;
		private final Set<File> removedFiles;

		/**
		 * The sets are stored as passed, not copied, so later changes to them show through the
		 * getters and alter equals and hashCode.
		 */
		public ShrinkFilesData(@NonNull Set<File> keptFiles, @NonNull Set<File> removedFiles) {
			this.keptFiles = keptFiles;
			this.removedFiles = removedFiles;
		}

		public Set<File> getKeptFiles() {
			return keptFiles;
		}

		public Set<File> getRemovedFiles() {
			return removedFiles;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ShrinkFilesData that = (ShrinkFilesData) o;

			if (!keptFiles.equals(that.keptFiles)) return false;
			return removedFiles.equals(that.removedFiles);

		}

		@Override
		public int hashCode() {
			// Mixes both set hashes as 31 * kept + removed, so objects that equals finds alike,
			// comparing both sets by content, always hash alike.
			int result = keptFiles.hashCode();
			result = 31 * result + removedFiles.hashCode();
			return result;
		}
	}
}
