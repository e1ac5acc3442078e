/*
 * Saves a bitmap as a PNG file on the executor registered under "FILE_IO". It returns the written
 * file in an OK status, or the open failure in an ERROR status. The caller's Params supply the
 * bitmap and the target path. If a file already exists at that path, a numbered sibling name is
 * used instead. Execution goes from onExecute to saveImage, which asks findFreeFile for the name
 * before opening the output stream.
 */
package ru.pelraro.imageloader.cmd;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.IOUtils;

public class SaveImageCommand extends Command {

    public SaveImageCommand(Params params) {
        super(params);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(@NonNull ExecutorSelector selector) {
        // The key chooses which executor the command framework runs this command on, and saving
        // goes to the file I/O one.
        return selector.getExecutor("FILE_IO");
    }

    @Override
    protected Object onExecute(@NonNull ExecutorSelector selector) {
        return saveImage(selector);
    }

    /**
     * Only a FileNotFoundException from opening the stream becomes an ERROR. out stays null when
     * the open itself fails, which is why finally checks it before closing.
     */
    protected CommandStatus<?> saveImage(@NonNull final ExecutorSelector selector) {
        final Params params = (Params) getParams();
        FileOutputStream out = null;
        try {
            File file = findFreeFile(params.path);
            out = new FileOutputStream(file);
            // Compression writes straight into the open file stream as PNG, with the highest
            // quality hint.
            params.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return new CommandStatus.OK<>(file);
        } catch (FileNotFoundException e) {
            return new CommandStatus.ERROR<>(e);
        } finally {
            if (out != null) {
                IOUtils.closeQuietly(out);
            }
        }
    }

    // Picks "name(N).ext" when the requested file already exists
    private File findFreeFile(String path) {
        // A path that does not exist yet is returned unchanged.
        File file = new File(path);
        if (file.exists()) {
            String name = FileUtils.removeExtension(file.getName());
            String nameCandidate = name + "(";
            File parent = file.getParentFile();
            File[] files = parent.listFiles(new Filter(nameCandidate));
            // The number is one more than the count of siblings whose names start with "name(".
            // For an existing photo.png next to photo(1).png, one file matches, so count is 2 and
            // the name becomes photo(2) followed by the extension. With no such siblings the array
            // is empty and count is 1. If listFiles returns null, count is 0.
            int count = files == null ? 0 : files.length + 1;
            String ext = FileUtils.getExtension(path);
            String nameFormat = getNameFormat(ext);
            file = new File(parent, String.format(nameFormat, name, count, ext));
        }
        return file;
    }

    private String getNameFormat(String ext) {
        // An empty extension drops the trailing %s, so nothing is appended after the number.
        return ext.length() > 0 ? "%s(%d)%s" : "%s(%d)";
    }

    /**
     * Input holding the bitmap to write and the requested target path. Equality and hashing use
     * both fields and tolerate nulls, so two Params with equal bitmap and path compare equal.
     */
    public static class Params {
        private final Bitmap bitmap;
        private final String path;

        public Params(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Params params = (Params) o;

            if (bitmap != null ? !bitmap.equals(params.bitmap) : params.bitmap != null) {
                return false;
            }
            if (path != null ? !path.equals(params.path) : params.path != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = bitmap != null ? bitmap.hashCode() : 0;
            result = 31 * result + (path != null ? path.hashCode() : 0);
            return result;
        }
    }

    /**
     * Matches entries by name prefix only, so with a prefix such as photo( it also counts names
     * like photo(old).png.
     */
    private static class Filter implements FilenameFilter {
        private final String prefix;

        public Filter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(prefix);
        }
    }

}
