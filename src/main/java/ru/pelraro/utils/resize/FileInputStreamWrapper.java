/*
 * Opens the file at the stored path on every call. Only the path is serialized, so a deserialized
 * copy refers to the same file.
 */
package ru.pelraro.utils.resize;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A local image file.
 */
public class FileInputStreamWrapper implements InputStreamWrapper {

    /**
     * Kept fixed so that serialized forms stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    @NonNull
    private final String filePath;

    public FileInputStreamWrapper(@NonNull String filePath) {
        this.filePath = filePath;
    }

    @Override
    public InputStream openInputStream(Context context) throws FileNotFoundException {
        // The context is not used. Each call returns a new stream, and a missing or unreadable
        // file throws FileNotFoundException.
        return new FileInputStream(filePath);
    }

    /**
     * Read from the file on every call, 0 when it does not exist.
     */
    @Override
    public long getSize() {
        return new File(filePath).length();
    }

    @NonNull
    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "FileInputStreamWrapper{" + filePath + '}';
    }
}
