/*
 * Writes diagnostic output to files. dumpToFile opens a buffered UTF-8 PrintWriter on a file,
 * passes it to a callback and always flushes and closes it. zipFiles streams a list of
 * ZippableFile objects into one archive, one entry each, named by the file's name. Subclasses
 * choose the entry content: AsIsFile copies the bytes, FilteredFile rewrites each line through a
 * list of constraints.
 */
package ru.pelraro.data.cmd.fs;

import androidx.annotation.NonNull;

import com.google.api.client.util.Charsets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.pelraro.util.log.FilteringStrategy;

public class DumpWriter {

	public File dumpToFile(File file, WriterUser writerUser) throws IOException {
		PrintWriter printWriter = null;
		try {
			// FileOutputStream truncates an existing file; PrintWriter does not throw on write
			// errors, so failures inside the callback's writes do not surface as IOException.
			printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")));
			writerUser.write(printWriter);
		} finally {
			if (printWriter != null) {
				// Runs even if the callback throws, so the file is flushed and closed before the
				// exception propagates.
				printWriter.flush();
				printWriter.close();
			}
		}
		return file;
	}

	public interface WriterUser {
		void write(PrintWriter writer);
	}

	public File zipFiles(File zipFile, List<ZippableFile> filesToZip) throws IOException {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			for (ZippableFile file : filesToZip) {
				file.addToZip(out);
			}
		} finally {
			try {
				if (out != null) {
					// A failure while closing is only printed, so the zip file is still returned;
					// exceptions from addToZip still propagate.
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return zipFile;
	}

	public static abstract class ZippableFile {

		protected final File file;

		protected ZippableFile(@NonNull File file) {
			this.file = file;
		}

		public void addToZip(ZipOutputStream out) throws IOException {
			FileInputStream fi = null;
			try {
				fi = new FileInputStream(file);
				// The entry name omits the directory, so two files with the same name make
				// ZipOutputStream throw a duplicate-entry ZipException.
				ZipEntry entry = new ZipEntry(file.getName());
				out.putNextEntry(entry);
				writeContent(fi, out);
			} finally {
				if (out != null) {
					// The entry is closed in finally, so the next file starts a fresh entry even
					// after a failed write.
					out.closeEntry();
				}
				if (fi != null) {
					fi.close();
				}
			}
		}

		public abstract void writeContent(FileInputStream fi, ZipOutputStream out) throws IOException;

		@Override
		public String toString() {
			return file.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ZippableFile that = (ZippableFile) o;

			return file.equals(that.file);
		}

		@Override
		public int hashCode() {
			return file.hashCode();
		}
	}

	public static class AsIsFile extends ZippableFile {

		public AsIsFile(File file) {
			super(file);
		}

		@Override
		public void writeContent(FileInputStream fi, ZipOutputStream out) throws IOException {
			byte[] buffer = new byte[4096];
			int length;

			// read returns -1 at end of stream; a 0-byte read writes nothing and the loop goes on.
			while ((length = fi.read(buffer)) >= 0) {
				out.write(buffer, 0, length);
			}
		}
	}

	public static class FilteredFile extends ZippableFile {

		/**
		 * Output lines end with the platform's separator whatever endings the input had, since
		 * readLine strips them.
		 */
		private static final String lineSeparator = System.getProperty("line.separator");

		@NonNull
		private final List<FilteringStrategy.Constraint> constraints;

		public FilteredFile(File file, @NonNull List<FilteringStrategy.Constraint> constraints) {
			super(file);
			this.constraints = constraints;
		}

		@Override
		public void writeContent(FileInputStream fi, ZipOutputStream out) throws IOException {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(fi, Charsets.UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					// The separator is appended before the constraints run, so they see it, and
					// the last line gets one even if the input lacked a trailing newline.
					String filteredLine = applyConstraints(line + lineSeparator);
					out.write(filteredLine.getBytes(Charsets.UTF_8));
				}
			} finally {
				if (reader != null) {
					// Closing the reader also closes fi; the later fi.close in addToZip then acts
					// on an already closed stream.
					reader.close();
				}
			}
		}

		private String applyConstraints(String line) {
			if (line != null) {
				// Constraints run in list order, each taking the previous one's output; an empty
				// list leaves the line unchanged.
				for (FilteringStrategy.Constraint constraint : constraints) {
					line = constraint.apply(line);
				}
			}
			return line;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			// The file must match as well as the constraint list.
			if (!super.equals(o)) return false;
			FilteredFile that = (FilteredFile) o;
			return constraints.equals(that.constraints);
		}

		@Override
		public int hashCode() {
			return 31 * super.hashCode() + constraints.hashCode();
		}
	}

}
