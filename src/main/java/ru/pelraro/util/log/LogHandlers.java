/*
 * Builds log handlers that share a level gate: LevelLogHandler hands an event to write only when
 * the event's level reaches the handler's threshold. One writer sends each event straight to
 * android.util.Log. The other appends the event's text as UTF-8 lines to a buffered file, rotates
 * numbered files by size and flushes on commit. The file writer's write and commit synchronize on
 * the handler, so lines from several threads do not interleave and a rotation never overlaps a
 * flush.
 */
package ru.pelraro.util.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class LogHandlers {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private LogHandlers() {
    }

    /**
     * Writes events of the given level and above to android.util.Log.
     */
    public static LogHandler newAdbLogHandler(Level level) {
        return new AdbLogHandler(level);
    }

    /**
     * Writes events of the given level and above to files in the directory: "log.0.txt" is the
     * current one; once it grows past maxFileSize it becomes "log.1.txt" and so on, and only
     * maxFiles files are kept. Lines are buffered until commit.
     */
    public static LogHandler newFileLogHandler(Level level, String directoryPath, int maxFileSize, int maxFiles)
            throws IOException {
        return new FileLogHandler(level, new File(directoryPath), maxFileSize, maxFiles);
    }

    private abstract static class LevelLogHandler implements LogHandler {

        private final Level mLevel;

        LevelLogHandler(Level level) {
            mLevel = level;
        }

        @Override
        public void log(Event event) {
            if (mLevel.allows(event.getLevel())) {
                write(event);
            }
        }

        abstract void write(Event event);
    }

    private static class AdbLogHandler extends LevelLogHandler {

        AdbLogHandler(Level level) {
            super(level);
        }

        @Override
        void write(Event event) {
            android.util.Log.println(event.getLevel().getPriority(), event.getTag(), event.getFullMessage());
        }

        @Override
        public void commit() {
            // android.util.Log keeps no buffer
        }
    }

    private static class FileLogHandler extends LevelLogHandler {

        private static final String FILE_PREFIX = "log.";
        private static final String FILE_SUFFIX = ".txt";

        private final File mDirectory;
        private final int mMaxFileSize;
        private final int mMaxFiles;
        private OutputStream mOutput;
        private long mCurrentSize;

        FileLogHandler(Level level, File directory, int maxFileSize, int maxFiles) throws IOException {
            super(level);
            mDirectory = directory;
            mMaxFileSize = maxFileSize;
            mMaxFiles = maxFiles;
            // An existing directory is used as it is; if mkdirs fails for a missing one,
            // construction aborts, so a handler never exists without its directory.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create log directory " + directory.getAbsolutePath());
            }
            // The stream is opened here so that write can rely on mOutput being set.
            open();
        }

        @Override
        synchronized void write(Event event) {
            // Size is counted in encoded bytes, not characters, to match the file length that open
            // reads.
            byte[] line = (event.toString() + '\n').getBytes(UTF_8);
            try {
                // The mCurrentSize > 0 check sends a single line longer than maxFileSize whole
                // into an empty file instead of rotating again and again. Example: with
                // maxFileSize 100 and size 90, a 20-byte line gives 110 > 100, so the file rotates
                // first and the line starts the new log.0.txt.
                if (mCurrentSize > 0 && mCurrentSize + line.length > mMaxFileSize) {
                    rotate();
                }
                mOutput.write(line);
                mCurrentSize += line.length;
            } catch (IOException e) {
                // Log itself cannot report this, it would come back here.
                android.util.Log.e("FileLogHandler", "Cannot write log file", e);
            }
        }

        @Override
        public synchronized void commit() {
            try {
                mOutput.flush();
            } catch (IOException e) {
                android.util.Log.e("FileLogHandler", "Cannot flush log file", e);
            }
        }

        private void open() throws IOException {
            File file = getFile(0);
            mOutput = new BufferedOutputStream(new FileOutputStream(file, true));
            // The file is opened for appending, so the size starts from its existing length and
            // earlier contents count toward rotation.
            mCurrentSize = file.length();
        }

        /**
         * Closes the current file and shifts every file one number up; the oldest one is
         * deleted.
         */
        private void rotate() throws IOException {
            mOutput.close();
            // Example with maxFiles 3: log.2.txt is deleted, then log.1.txt becomes log.2.txt and
            // log.0.txt becomes log.1.txt. Going down from the highest number means no rename
            // lands on a file that is still there. With maxFiles 1 only log.0.txt is deleted and
            // reopened empty.
            File oldest = getFile(mMaxFiles - 1);
            if (oldest.exists() && !oldest.delete()) {
                android.util.Log.w("FileLogHandler", "Cannot delete " + oldest.getAbsolutePath());
            }
            for (int i = mMaxFiles - 2; i >= 0; i--) {
                File file = getFile(i);
                // A failed delete or rename is only logged and rotation goes on; open then reopens
                // whatever log.0.txt remains, with its current length.
                if (file.exists() && !file.renameTo(getFile(i + 1))) {
                    android.util.Log.w("FileLogHandler", "Cannot rename " + file.getAbsolutePath());
                }
            }
            open();
        }

        private File getFile(int number) {
            return new File(mDirectory, FILE_PREFIX + number + FILE_SUFFIX);
        }
    }
}
