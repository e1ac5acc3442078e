/*
 * Holds one media-store row as a Thumbnail built from ThumbnailBuilder, which
 * ContentProviderSource reuses across cursor rows, calling build once per row. Fields are copied
 * from the builder at construction, so later setter calls on the builder do not change items
 * already built. Equality and hash code depend on the id alone, so two items for the same row
 * collapse in sets and maps.
 */
package ru.pelraro.filemanager.thumbsource;

import android.graphics.Point;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;

public class ThumbnailImpl implements Thumbnail {

    private final long id;
    private final long dateTaken;
    private final int orientation;
    private final long dateModified;
    private final long bucketId;
    private final String bucketName;
    private final String path;

    @Nullable
    private Point dimensions;

    @Nullable
    private Thumbnail.PlaybackData playbackData;

    public ThumbnailImpl(ThumbnailBuilder builder) {
        id = builder.id;
        dimensions = builder.dimensions;
        orientation = builder.orientation;
        dateTaken = builder.dateTaken;
        bucketId = builder.bucketId;
        bucketName = builder.bucketName;
        playbackData = builder.playbackData;
        path = builder.path;
        dateModified = builder.dateModified;
    }

    public static ThumbnailBuilder builder() {
        return new ThumbnailBuilder();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    @Nullable
    public Point getDimensions() {
        return dimensions;
    }

    @Override
    public Uri getUri() {
        // Creates a file Uri from the stored path on every call; BitmapLoader takes its path to
        // decode the source.
        return Uri.fromFile(new File(path));
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public long getBucketId() {
        return bucketId;
    }

    @Override
    public String getBucketName() {
        return bucketName;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public long getDateModified() {
        return dateModified;
    }

    @Override
    @Nullable
    public Thumbnail.PlaybackData getPlaybackData() {
        return playbackData;
    }

    @Override
    public boolean equals(Object o) {
        // Items with the same id are equal even if their dates or paths differ; an instance of a
        // subclass is never equal to this class because the classes are compared exactly.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThumbnailImpl image = (ThumbnailImpl) o;

        return id == image.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low ones, the same result as Long.hashCode, so
        // equal ids hash alike.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Mutable and reusable: each setter returns this for chaining, and a field not set keeps its
     * previous value, or 0 or null on a fresh builder.
     */
    public static class ThumbnailBuilder {
        private long id;
        private long dateTaken;
        private int orientation;
        private long dateModified;
        private long bucketId;
        private String bucketName;
        private String path;
        private Point dimensions;
        private Thumbnail.PlaybackData playbackData;

        public ThumbnailBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public ThumbnailBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public ThumbnailBuilder setDimensions(Point dimensions) {
            this.dimensions = dimensions;
            return this;
        }

        public ThumbnailBuilder setDateModified(long dateModified) {
            this.dateModified = dateModified;
            return this;
        }

        public ThumbnailBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ThumbnailBuilder setDateTaken(long dateTaken) {
            this.dateTaken = dateTaken;
            return this;
        }

        public ThumbnailBuilder setBucketId(long bucketId) {
            this.bucketId = bucketId;
            return this;
        }

        public ThumbnailBuilder setBucketName(String bucketName) {
            this.bucketName = bucketName;
            return this;
        }

        public ThumbnailBuilder setPlaybackData(Thumbnail.PlaybackData playbackData) {
            this.playbackData = playbackData;
            return this;
        }

        /**
         * Each call returns a new item, so one builder can produce many.
         */
        public ThumbnailImpl build() {
            return new ThumbnailImpl(this);
        }
    }

}
