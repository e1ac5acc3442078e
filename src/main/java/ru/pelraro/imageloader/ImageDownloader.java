/*
 * Contract for fetching image data: downloadToStream takes image parameters, a context and the
 * target width and height, and returns a Result. The other methods expose cache metadata: whether
 * the avatar is local, the max age, an ETag and an expiry date. Result bundles a stream marked
 * non-null, an optional file and a flag telling whether the data came from cache.
 */
package ru.pelraro.imageloader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

public interface ImageDownloader {

    Result downloadToStream(
            ImageParameters parameters,
            Context context,
            int reqWidth,
            int reqHeight);

    boolean isLocalAvatar();

    long getMaxAge();

    String getEtag();

    /**
     * @return date when this resource is expired
     */
    Date getExpiredDate();

    /**
     * A holder whose fields are all final.
     */
    final class Result {
        private final boolean cached;
        @NonNull
        private final InputStream stream;
        @Nullable
        private final File file;

        public Result(boolean cached, @NonNull InputStream stream, @Nullable File file) {
            this.cached = cached;
            this.stream = stream;
            this.file = file;
        }

        public Result(boolean cached, @NonNull InputStream stream) {
            // The two-argument form leaves the file null.
            this(cached, stream, null);
        }

        public boolean isCached() {
            return cached;
        }

        @NonNull
        public InputStream getStream() {
            return stream;
        }

        @Nullable
        public File getFile() {
            return file;
        }

        public static Result empty() {
            // Gives an uncached zero-byte stream with no file, so callers can read it without a
            // null check and reach end of stream at once.
            return new Result(false, new ByteArrayInputStream(new byte[0]));
        }
    }
}
