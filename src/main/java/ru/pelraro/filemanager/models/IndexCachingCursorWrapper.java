/*
 * Reads MediaStore columns from the current row of a cursor, caching each column's index by name
 * so the cursor is asked only once per column. Callers step through rows with moveToNext and then
 * read fields. setCursor swaps in a new cursor, clears the cache and closes the old one. Missing
 * optional columns fall back to defaults, and close releases the cursor.
 */
package ru.pelraro.filemanager.models;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import ru.filemanager.R;
import ru.pelraro.filemanager.thumbsource.Thumbnail;

public class IndexCachingCursorWrapper {

    private Cursor cursor;
    /**
     * Indexes belong to one cursor. A cached index, including -1 for a missing column, is valid
     * only until the cursor is replaced.
     */
    private Map<String, Integer> columnIndexCache;
    private final String defaultBucketName;

    public IndexCachingCursorWrapper(Context context, @NonNull Cursor cursor) {
        // The default name is read once here so getDisplayName does not look up the resource for
        // every row.
        defaultBucketName = context.getString(R.string.a);
        this.cursor = cursor;
        columnIndexCache = new HashMap<>();
    }

    public void setCursor(@NonNull Cursor cursor) {
        // Returning early matters: without it, the cursor just installed would be closed as the
        // old one.
        if (this.cursor == cursor) {
            return;
        }

        Cursor oldCursor = this.cursor;
        this.cursor = cursor;

        clearColumnCache();

        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    private void clearColumnCache() {
        columnIndexCache.clear();
    }

    public String getDisplayName() {
        final int bucketColumn = getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        final String bucketName = cursor.getString(bucketColumn);
        // A null or empty bucket name falls back to the default name from resources.
        return TextUtils.isEmpty(bucketName) ? defaultBucketName : bucketName;
    }

    public long getDateModified() {
        return cursor.getLong(getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
    }

    public long getDateTaken() {
        return cursor.getLong(getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
    }

    public String getDataPath() {
        return cursor.getString(getColumnIndex(MediaStore.MediaColumns.DATA));
    }

    public long getId() {
        return cursor.getLong(getColumnIndex(MediaStore.MediaColumns._ID));
    }

    public long getBucketId() {
        return cursor.getLong(getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
    }

    @Nullable
    public Thumbnail.PlaybackData getPlaybackData() {
        final int durationIndex = getColumnIndex(MediaStore.Video.Media.DURATION);
        // With no duration column the duration is 0, and a result is returned either way.
        long duration = durationIndex != -1 ? cursor.getLong(durationIndex) : 0;
        return new PlaybackDataImpl(duration);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    public Point getDimensions() {
        final int widthIndex = getColumnIndex(MediaStore.MediaColumns.WIDTH);
        final int heightIndex = getColumnIndex(MediaStore.MediaColumns.HEIGHT);
        if (widthIndex != -1 && heightIndex != -1) {
            int width = cursor.getInt(widthIndex);
            int height = cursor.getInt(heightIndex);
            // A zero width or height counts as unknown; for example, 1920 by 0 gives null.
            if (width != 0 && height != 0) {
                return new Point(width, height);
            }
        }
        return null;
    }

    public int getOrientation() {
        final int index = getColumnIndex(MediaStore.MediaColumns.ORIENTATION);
        if (index != -1) {
            return cursor.getInt(index);
        }
        // Rows without an orientation column count as 0.
        return 0;
    }

    public boolean hasValidData() {
        // A row needs a data path and a non-negative modified date; for example, a date of -1
        // fails.
        return getDataPath() != null && getDateModified() >= 0;
    }

    public boolean moveToNext() {
        // A null cursor reads as having no more rows, just as getCount reads it as 0.
        return cursor != null && cursor.moveToNext();
    }

    public void close() {
        clearColumnCache();
        if (cursor != null) {
            cursor.close();
        }
    }

    protected int getColumnIndex(String columnName) {
        Integer columnIndex = columnIndexCache.get(columnName);
        if (columnIndex == null) {
            // A missing column yields -1, and that -1 is cached too, so later calls do not ask the
            // cursor again.
            columnIndex = cursor.getColumnIndex(columnName);
            columnIndexCache.put(columnName, columnIndex);
        }
        return columnIndex;
    }

    public int getCount() {
        if (cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    private static class PlaybackDataImpl implements Thumbnail.PlaybackData {

        private long duration;

        public PlaybackDataImpl(long duration) {
            this.duration = duration;
        }

        @Override
        public long getDuration() {
            return duration;
        }
    }
}
