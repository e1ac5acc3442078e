package ru.pelraro.utils.resize;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * An image source that can be opened again and again, and passed between screens as a
 * Serializable extra.
 */
public interface InputStreamWrapper extends Serializable {

    /**
     * A new stream over the whole source; the caller closes it.
     */
    InputStream openInputStream(Context context) throws FileNotFoundException;

    /**
     * Size of the source in bytes, as far as it is known.
     */
    long getSize();

    /**
     * Path of the source file, or null when the source is not a local file.
     */
    @Nullable
    String getFilePath();
}
