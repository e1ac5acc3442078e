/*
 * Filename filter that hides the .nomedia marker from directory listings during clean-up.
 */
package ru.pelraro.data.cmd.fs;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Passes every file but the ".nomedia" marker, so a directory that holds only the marker counts
 * as empty when cleaning up.
 */
public class NoMediaFilter implements FilenameFilter {

	private static final String NO_MEDIA_FILE_NAME = ".nomedia";

	@Override
	public boolean accept(File dir, String name) {
		// Exact, case-sensitive match, so ".NoMedia" still passes.
		return !NO_MEDIA_FILE_NAME.equals(name);
	}

	/**
	 * All instances filter alike, so params holding one compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof NoMediaFilter;
	}

	@Override
	public int hashCode() {
		// A class-wide constant hash, in step with equals for every instance.
		return NoMediaFilter.class.hashCode();
	}
}
