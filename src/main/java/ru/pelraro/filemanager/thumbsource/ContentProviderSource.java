/*
 * Lists media-store images and videos as Thumbnail objects, newest modification first, and owns a
 * BitmapLoader given the same cache. getThumbnails runs the image query, then the video query,
 * each sorted by date modified descending with an optional LIMIT and bucket filter. Both result
 * sets are read through one IndexCachingCursorWrapper whose cursor is swapped between them, and
 * the two sorted lists are merged. Any failure yields an empty list, and the wrapper is closed at
 * the end.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.filemanager.BitmapCacheInterface;
import ru.pelraro.filemanager.models.IndexCachingCursorWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logLevel = Level.D, logTag = "ContentProviderSource")
public class ContentProviderSource implements ThumbnailSource {

    /**
     * Columns read per image row; getImageProjection appends width and height.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.ORIENTATION
    };
    /**
     * Same shape as the image columns, with DURATION in place of ORIENTATION; playback data is
     * read only for video rows.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DURATION
    };

    private final Log log = Log.getLog(ContentProviderSource.class);

    @NonNull
    private final Context context;
    private final BitmapLoader bitmapLoader;

    public ContentProviderSource(@NonNull Context context, @Nullable BitmapCacheInterface bitmapCache) {
        this.context = context;
        this.bitmapLoader = new BitmapLoader(context);
        // The cache may be null, in which case the loader neither caches nor reuses bitmaps.
        this.bitmapLoader.setBitmapCache(bitmapCache);
    }

    @Override
    @NonNull
    public List<Thumbnail> getThumbnails() {
        // A limit of 0 means no LIMIT clause and no cap in mergeSorted.
        return getThumbnails(0);
    }

    @Override
    @NonNull
    public List<Thumbnail> getThumbnails(Selection selection) {
        return getThumbnails(0, selection);
    }

    @Override
    @NonNull
    public List<Thumbnail> getThumbnails(int limit) {
        return getThumbnails(limit, null);
    }

    /**
     * The limit applies to each query separately, so up to limit images and up to limit videos are
     * read before merging. A null selection queries all buckets.
     */
    @NonNull
    public List<Thumbnail> getThumbnails(int limit, Selection selection) {
        IndexCachingCursorWrapper cursor = null;
        try {
            cursor = wrapCursor(context, queryImages(limit, selection));
            List<Thumbnail> images = new ArrayList<>(cursor.getCount());
            collectThumbnails(cursor, false, images);

            // Reuses the same wrapper for the video rows once the image rows have been consumed.
            cursor.setCursor(queryVideos(limit, selection));
            List<Thumbnail> videos = new ArrayList<>(cursor.getCount());
            collectThumbnails(cursor, true, videos);

            return mergeSorted(images, videos, limit, new ModifiedTimeDescComparator());

        } catch (Exception e) {
            log.d("error loading pics", e);
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @NonNull
    protected IndexCachingCursorWrapper wrapCursor(Context context, Cursor query) {
        return new IndexCachingCursorWrapper(context, query);
    }

    /**
     * Walks both lists, which must already be newest first, taking from first only when its item
     * compares greater, so ties go to second. A limit of 0 or less means all items. If the loop
     * stops below the limit, the rest of whichever list remains is appended whole. Example: first
     * dates [9,5], second [7,5], limit 0 gives 9, 7, then 5 from second, then 5 from first.
     */
    private <T> List<T> mergeSorted(List<T> first, List<T> second, int limit, Comparator<T> c) {
        int totalSize = first.size() + second.size();
        if (limit <= 0) {
            limit = totalSize;
        }
        int fi = 0;
        int si = 0;
        int mi = 0;
        List<T> merged = new ArrayList<>(limit);
        while (fi < first.size() && si < second.size() && mi < limit) {
            if (c.compare(first.get(fi), second.get(si)) > 0) {
                merged.add(first.get(fi));
                fi++;
            } else {
                merged.add(second.get(si));
                si++;
            }
            mi++;
        }
        if (mi < limit) {
            if (fi < first.size()) {
                merged.addAll(first.subList(fi, first.size()));
            } else if (si < second.size()) {
                merged.addAll(second.subList(si, second.size()));
            }
        }
        return merged;
    }

    /**
     * Rows failing hasValidData or lacking a non-empty file path are skipped. One builder serves
     * all rows and each field is overwritten per row. Playback data is set only for videos, so
     * image items keep it null because each call starts from a fresh builder.
     */
    private void collectThumbnails(IndexCachingCursorWrapper cursor, boolean video, List<Thumbnail> thumbnails) {
        ThumbnailImpl.ThumbnailBuilder builder = ThumbnailImpl.builder();
        while (cursor.moveToNext()) {
            if (cursor.hasValidData() && FileUtils.isNonEmptyFilePath(cursor.getDataPath())) {
                builder.setId(cursor.getId())
                        .setDateTaken(cursor.getDateTaken())
                        .setDateModified(cursor.getDateModified())
                        .setPath(cursor.getDataPath())
                        .setOrientation(cursor.getOrientation())
                        .setBucketId(cursor.getBucketId())
                        .setBucketName(cursor.getDisplayName());
                builder.setDimensions(cursor.getDimensions());
                if (video) {
                    builder.setPlaybackData(cursor.getPlaybackData());
                }
                thumbnails.add(builder.build());
            }
        }
    }

    private Cursor queryVideos(int limit, Selection selection) {
        return context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                getVideoProjection(),
                buildBucketFilter(selection),
                null,
                getSortOrder() + buildLimitClause(limit)
        );
    }

    private Cursor queryImages(int limit, Selection selection) {
        return context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                getImageProjection(),
                buildBucketFilter(selection),
                null,
                getSortOrder() + buildLimitClause(limit)
        );
    }

    /**
     * Appended to the sort order, giving for example "date_modified DESC  LIMIT 20".
     */
    private String buildLimitClause(int limit) {
        return limit > 0 ? " LIMIT " + limit : "";
    }

    @Nullable
    private String buildBucketFilter(Selection selection) {
        if (selection != null) {
            StringBuilder builder = new StringBuilder(MediaStore.Images.Media.BUCKET_ID);
            builder.append(" IN (");
            for (long id : selection.getIds()) {
                builder.append(id);
                builder.append(",");
            }
            builder.setLength(builder.length() - 1);
            builder.append(")");
            return builder.toString();
        }
        return null;
    }

    private String[] getVideoProjection() {
        return appendColumns(VIDEO_PROJECTION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT);
    }

    private String[] getImageProjection() {
        return appendColumns(IMAGE_PROJECTION, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT);
    }

    /**
     * Builds a new array of the base columns followed by width and height, leaving the static
     * array unchanged.
     */
    private String[] appendColumns(String[] projection, String width, String height) {
        List<String> columns = new ArrayList<>();
        columns.addAll(Arrays.asList(projection));
        columns.add(width);
        columns.add(height);
        return columns.toArray(new String[columns.size()]);
    }

    private String getSortOrder() {
        // The trailing space lets buildLimitClause append its clause directly.
        return MediaStore.Images.Media.DATE_MODIFIED + " DESC ";
    }

    /**
     * Orders by dateModified ascending; mergeSorted takes whichever item compares greater, which
     * yields the newest-first result. The same instance compared with itself returns 0 without
     * reading dates.
     */
    private static class ModifiedTimeDescComparator implements Serializable, Comparator<Thumbnail> {
        private static final long serialVersionUID = 6115987669512332594L;

        @Override
        public int compare(Thumbnail object1, Thumbnail object2) {
            if (object1 == object2) {
                return 0;
            }
            return Long.valueOf(object1.getDateModified())
                    .compareTo(object2.getDateModified());
        }
    }

}
