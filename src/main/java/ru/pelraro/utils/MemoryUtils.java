/*
 * Reports heap memory the process can still use and free space on a disk path.
 */
package ru.pelraro.utils;

import android.os.StatFs;

import androidx.annotation.NonNull;

import java.io.File;

public class MemoryUtils {

	public static long getFreeMemory() {
		Runtime runtime = Runtime.getRuntime();
		// Heap not yet claimed (max minus total) plus free space inside the claimed heap: max 256
		// MB, total 64 MB and free 16 MB give 208 MB.
		long delta = runtime.maxMemory() - runtime.totalMemory();
		return delta + runtime.freeMemory();
	}

	public static boolean hasEnoughMemory(long possibleSize) {
		return possibleSize < getFreeMemory();
	}

	public static double getFreeMemoryMb() {
		return bytesToMb((double) getFreeMemory());
	}

	public static long getAvailableDiskSpace(@NonNull File directory) {
		StatFs stat = new StatFs(directory.getAbsolutePath());
		// The block count is cast to long before the multiply so large volumes do not overflow
		// int.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	public static double bytesToMb(double bytes) {
		return bytes / (1024 * 1024);
	}
}
