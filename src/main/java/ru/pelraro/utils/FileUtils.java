/*
 * Static helpers for files and sizes: extension splitting, MIME detection, copying, creating and
 * recursively deleting files and folders, listing names, checking external storage and formatting
 * byte counts as text. The members keep no shared state apart from the logger and a compiled
 * separator pattern, so any of them can be called alone and in any order. Deletion is the one call
 * chain: delete picks a branch per entry and recurses through deleteDirectoryEntries, and
 * deleteFile does the actual removal of each file or now-empty folder.
 */
package ru.pelraro.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "IO", logTag = "FileUtils")
public class FileUtils {
	private static final Log log = Log.getLog(FileUtils.class);

	@Nullable
	public static String getFileExtension(String filename) {
		if (filename == null) {
			return null;
		}
		// The last dot wins and is kept in the result, so "a.tar.gz" gives ".gz", ".nomedia" gives
		// ".nomedia" and a name without a dot gives "".
		int dotIndex = filename.lastIndexOf(".");
		return dotIndex >= 0 ? filename.substring(dotIndex) : "";
	}

	public static String removeFileExtension(String filename) {
		if (filename == null) {
			return null;
		}
		int index = filename.lastIndexOf(".");
		// Requiring index > 0 keeps names that only start with a dot intact: ".nomedia" stays
		// ".nomedia", while "a.tar.gz" becomes "a.tar".
		return index > 0 ? filename.substring(0, index) : filename;
	}

    /**
     * The greedy lead ".*" makes each match end at the last "/" or "\", so removing matches keeps
     * only the final path segment: "a/b/c.txt" becomes "c.txt".
     */
    private static Pattern pathSeparatorPattern = Pattern.compile(".*(/.*/|\\\\.*\\\\|\\\\.*/|/.*\\\\|\\\\|/)");

	@NonNull
	public static String getMimeType(File file, boolean needToExamineFileContent, MimeTypeMap mimeTypeMap) {
		String mimeType;
		if (mimeTypeMap == null) {
			mimeTypeMap = MimeTypeMap.getSingleton();
		}

		String fileName = file.getName();
		String ext = getFileExtension(fileName);
		if (ext != null) {
			// The map is keyed by bare lower-case extensions, so ".PNG" is turned into "png"
			// before the lookup.
			if (ext.startsWith(".")) {
				ext = ext.substring(1);
			}

			String extLc = ext.toLowerCase();
			mimeType = mimeTypeMap.getMimeTypeFromExtension(extLc);
			if (mimeType == null && needToExamineFileContent) {
				try (InputStream is = new FileInputStream(file)) {
					// The stream is sniffed only when the extension is unknown and the caller asks
					// for it; it is wrapped in BufferedInputStream because the guess marks and
					// resets the stream while reading its leading bytes.
					mimeType = URLConnection.guessContentTypeFromStream(new BufferedInputStream(is));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			mimeType = "application/octet-stream";
		}

		// Any lookup or sniffing miss, including a read failure, falls back to the generic binary
		// type, so the result is never null.
		if (mimeType == null) {
			mimeType = "application/octet-stream";
		}

		return mimeType;
	}

	public static long getFileLength(final String filePath) {
		return new File(filePath).length();
	}

	public static boolean copyFile(File src, File dest) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			try {
				in = new FileInputStream(src);
				try {
					out = new FileOutputStream(dest);
					// The buffer holds 524288 bytes (half of 1048576), and each pass writes only
					// the len bytes that read returned.
					byte[] buf = new byte[1048576 / 2];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					// The nested finally blocks close the output before the input, and each close
					// runs even if the copy loop threw; any IOException from them ends up as a
					// false result.
					if (out != null) out.close();
				}
			} finally {
				if (in != null) in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void createNoMediaFile(File dir) throws IOException {
		createFile(new File(dir, ".nomedia"));
	}

	public static void createFile(File file) throws IOException {
		// Missing parent folders are created first; an existing file is left untouched and is not
		// an error.
		if (!file.getParentFile().exists()) {
			if (!file.getParentFile().mkdirs()) {
				throw new IOException("Cant create file " + file);
			}
		}
		if (!file.exists() && !file.createNewFile()) {
			throw new IOException("Cant create file " + file);
		}
	}

	@NonNull
	public static List<String> listFileNames(File containerDir) {
		File[] files = containerDir.listFiles();
		// listFiles returns null when the path is not a readable directory, and that case yields
		// an empty list.
		if (files == null) {
			return Collections.emptyList();
		}

		List<String> fileNames = new ArrayList<String>();
		for (File file : files) {
			// The ".nomedia" marker written by createNoMediaFile is left out of the names.
			if (!file.getName().equals(".nomedia")) {
				fileNames.add(file.getName());
			}
		}
		return fileNames;
	}

	public static File createDirectory(File directory) throws IOException {
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Cannot create path " + directory.getAbsolutePath());
		}
		return directory;
	}

	public static void delete(@NonNull File file) throws IOException {
		// A folder whose entries cannot be listed fails at once, an empty folder is removed
		// directly, and anything else is emptied entry by entry first.
		if (file.isDirectory()) {
			String[] fileNames = file.list();
			if (fileNames == null) {
				failDirectoryDelete(file);
			} else if (fileNames.length == 0) {
				deleteFile(file);
			} else {
				deleteDirectoryEntries(file, fileNames);
			}
		} else {
			deleteFile(file);
		}
	}

	private static void deleteDirectoryEntries(@NonNull File file, @NonNull String[] fileNames) throws IOException {
		for (String fileName : fileNames) {
			delete(new File(file, fileName));
		}

		// The folder is listed again after its entries are removed, and it is deleted only if that
		// second listing is empty; otherwise the call throws.
		fileNames = file.list();
		if (fileNames != null && fileNames.length == 0) {
			deleteFile(file);
		} else {
			failDirectoryDelete(file);
		}
	}

	private static void failDirectoryDelete(File file) throws IOException {
		throw new IOException("Cant delete directory " + file);
	}

	private static void deleteFile(@NonNull File file) throws IOException {
		// A path that is already gone counts as deleted, so a file removed between listing and
		// deletion does not fail the whole tree.
		if (!file.exists()) {
			log.d("We shouldn't delete file, cause it doesn't exist.");
			return;
		}

		// Read before delete, because after removal isDirectory would report false and the log
		// line would name the wrong kind.
		final boolean isDirectory = file.isDirectory();
		if (!file.delete()) {
			throw new IOException("Cant delete file " + file.getAbsolutePath());
		} else {
			if (isDirectory) {
				log.d("Directory is deleted : " + file.getAbsolutePath());
			} else {
				log.d("File is deleted : " + file.getAbsolutePath());
			}
		}
	}

	/**
	 * Same recursion as delete, but a failure is only logged; entries removed before the failure
	 * stay removed.
	 */
	public static void deleteQuietly(@NonNull File file) {
		if (file.exists()) {
			try {
				delete(file);
			} catch (IOException e) {
				log.e("Cannot delete " + file, e);
			}
		}
	}

	public static boolean isExternalCacheAvailable(Context context) {
		// Storage must be mounted or non-removable, not shared, not read-only, and the context
		// must still report an external cache folder.
		return (Environment.MEDIA_MOUNTED.equals(FixedEnvironment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
				&& !Environment.MEDIA_SHARED.equals(FixedEnvironment.getExternalStorageState())
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(FixedEnvironment.getExternalStorageState())
				&& context.getExternalCacheDir() != null;
	}

	public static String removePathSeparators(String src) {
		return src.replaceAll(pathSeparatorPattern.pattern(), "");
	}

	public static String formatSize(double bytes) {
		// The cut-over is above 5 MiB (5242880 bytes): 6291456 gives "6 MB", while exactly 5242880
		// gives "5120 KB".
		if (bytes > 5 * 1048576) {
			return String.valueOf(Math.round(bytes / 1048576)) + " MB";
		} else {
			return String.valueOf(Math.round(bytes / 1024)) + " KB";
		}
	}

    public static String formatSizeWithDecimals(double bytes) {
        if (bytes > 5 * 1048576) {
            // The value is rounded to two decimals through the 100.0 scale: 1000 bytes gives 1000
            // / 1024 = 0.9765, then 97.65 rounds to 98, shown as "0.98 KB".
            return String.valueOf(Math.round(bytes / 1048576 * 100.0) / 100.0) + " MB";
        } else {
            return String.valueOf(Math.round(bytes / 1024 * 100.0) / 100.0) + " KB";
        }
    }

    public static boolean isNonEmptyFilePath(String path) {
		return isNonEmptyFile(new File(path));
	}

	public static boolean isNonEmptyFile(@NonNull File file) {
		return file.length() > 0;
	}

	public static String formatShortFileSize(Context context, long bytes) {
		// firstLetterIndex is where the unit begins once spaces are removed.
		String size = Formatter.formatFileSize(context, bytes).replace(" ", "");
		int firstLetterIndex = -1;
		for (int i = 0; i < size.length(); i++) {
			if (Character.isLetter(size.charAt(i))) {
				firstLetterIndex = i;
				break;
			}
		}
		// If no letter is found or the text starts with one, there is no number to trim and the
		// text is returned as it is.
		if (firstLetterIndex < 1) {
			return size;
		}

		// Only the last unit letter is lower-cased, and a tail of ",00", ".00" or ".0" is dropped
		// from the number: "1.00 MB" becomes "1.00MB", then "1", and the result is "1 Mb".
		char units = Character.toLowerCase(size.charAt(size.length() - 1));
		String zeros00 = size.substring(0, firstLetterIndex);
		int firstBreakIndex = zeros00.indexOf(',');
		if (firstBreakIndex < 0) {
			firstBreakIndex = zeros00.indexOf('.');
		}
		if (firstBreakIndex > 0) {
			String floatTail = zeros00.substring(firstBreakIndex+1);
			if ("00".equals(floatTail) || "0".equals(floatTail)) {
				zeros00 = zeros00.substring(0, firstBreakIndex);
			}
		}
		return zeros00 + " " + size.substring(firstLetterIndex, size.length() - 1) + units;
	}

	/**
	 * Whether the app may write to shared external storage (WRITE_EXTERNAL_STORAGE granted).
	 */
	public static boolean hasWriteExternalStoragePermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The platform's localized size text, such as "1.5 MB".
	 */
	public static String formatFileSize(Context context, long bytes) {
		return Formatter.formatFileSize(context, bytes);
	}

	/**
	 * Same result as removeFileExtension.
	 */
	public static String getNameWithoutExtension(String filename) {
		return removeFileExtension(filename);
	}

	/**
	 * Same result as removeFileExtension.
	 */
	public static String removeExtension(String filename) {
		return removeFileExtension(filename);
	}

	/**
	 * Same result as getFileExtension, leading dot included.
	 */
	@Nullable
	public static String getExtension(String filename) {
		return getFileExtension(filename);
	}
}
