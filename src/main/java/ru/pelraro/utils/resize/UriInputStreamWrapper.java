/*
 * Holds the URI as a string together with a size given at construction, and only these two fields
 * are serialized. Every open parses the string and asks the context's ContentResolver for a new
 * stream. getFilePath parses the string again.
 */
package ru.pelraro.utils.resize;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * An image behind a content (or file) URI, opened through the content resolver. The size is the
 * one the caller knew when it made the wrapper.
 */
public class UriInputStreamWrapper implements InputStreamWrapper {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a String because android.net.Uri is Parcelable but not Serializable.
     */
    @NonNull
    private final String uri;
    private final long size;

    public UriInputStreamWrapper(@NonNull String uri, long size) {
        this.uri = uri;
        this.size = size;
    }

    @Override
    public InputStream openInputStream(Context context) throws FileNotFoundException {
        InputStream stream = context.getContentResolver().openInputStream(Uri.parse(uri));
        // The resolver can return null instead of throwing, so null is turned into the declared
        // exception.
        if (stream == null) {
            throw new FileNotFoundException("Unable to open " + uri);
        }
        return stream;
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * The path of a file URI; null for any other scheme.
     */
    @Nullable
    @Override
    public String getFilePath() {
        Uri parsed = Uri.parse(uri);
        // Example: a file URI with path /tmp/a.jpg gives /tmp/a.jpg, and any content URI gives
        // null.
        return ContentResolver.SCHEME_FILE.equals(parsed.getScheme()) ? parsed.getPath() : null;
    }

    @Override
    public String toString() {
        return "UriInputStreamWrapper{" + uri + ", size=" + size + '}';
    }
}
