/*
 * Produces scaled bitmaps for media-store images and videos, preferring a ready mini thumbnail
 * file and falling back to decoding the source image or fetching the provider's video thumbnail.
 * loadBitmap picks a MediaType from whether the item has playback data. That type looks up the
 * thumbnail path and builds BitmapFactory.Options sized by getInSampleSize. loadBitmap then
 * decodes, runs the optional transform and stores the result in the optional cache. When no
 * thumbnail file exists it also queues background generation on a generator shared by all loaders,
 * and the cache and transform are set after construction and may stay null.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;

import ru.pelraro.filemanager.BitmapCacheInterface;
import ru.pelraro.filemanager.loaders.BitmapTransformStrategy;
import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.MemoryUtils;

@LogConfig(logLevel = Level.D, logTag = "BitmapLoader")
public class BitmapLoader implements BitmapSource {

    private static final Log log = Log.getLog(BitmapLoader.class);
    /**
     * Static, so all loaders share one single-thread queue for background thumbnail generation.
     */
    private static final SystemThumbnailGenerator thumbnailGenerator = new SystemThumbnailGenerator();

    private final Context context;
    @Nullable
    private BitmapCacheInterface bitmapCache;
    @Nullable
    private BitmapTransformStrategy transformStrategy;

    public BitmapLoader(Context context) {
        // Keeps the application context rather than the one passed in, so a long-held loader does
        // not pin an Activity.
        this.context = context.getApplicationContext();
    }

    public void setBitmapCache(BitmapCacheInterface bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public void setTransformStrategy(@Nullable BitmapTransformStrategy transformStrategy) {
        this.transformStrategy = transformStrategy;
    }

    @Nullable
    public BitmapDrawable getCachedDrawable(Thumbnail item) {
        if (bitmapCache != null) {
            return bitmapCache.getDrawable(item.getId());
        }
        return null;
    }

    /**
     * Returns null when decoding fails, when a BMP thumbnail is refused by isOptionsAcceptable, or
     * when the video thumbnail is missing. Any exception is logged and whatever bitmap was built
     * so far is returned, so a bitmap decoded before a failing transform or cache step comes back
     * uncached. A maxMemory of zero or less disables the memory cap on the sample size.
     */
    @Nullable
    public Bitmap loadBitmap(Thumbnail item, int width, int height, long maxMemory) {
        Bitmap bitmap = null;
        try {
            final ContentResolver cr = context.getContentResolver();

            // Non-null playback data marks a video; everything else is treated as an image.
            final MediaType mediaType = item.getPlaybackData() != null ? MediaType.VIDEO : MediaType.IMAGE;
            String thumb = mediaType.queryThumbnailPath(cr, item.getId());
            BitmapFactory.Options options;
            // queryThumbnailPath yields null unless the thumbnail file exists and is non-empty, so
            // this branch only decodes files that are present.
            if (!TextUtils.isEmpty(thumb)) {
                options = mediaType.createBitmapOptionsFromThumbnail(thumb, width, height, maxMemory, bitmapCache);
                // The bounds decode filled outMimeType, which lets a BMP thumbnail be refused when
                // memory is short; bitmap then stays null.
                if (isOptionsAcceptable(options)) {
                    bitmap = BitmapFactory.decodeFile(thumb, options);
                }
            } else {
                // Queued before decoding the source so that a later call can find a ready
                // thumbnail file; the generator drops the request when its queue is full.
                enqueueSystemThumbnail(context, item);
                // Known positive dimensions from the media row avoid a bounds decode of the full
                // source file; otherwise an image source is read for its bounds, while a video
                // gets plain options.
                options = hasValidSize(item)
                        ? mediaType.createBitmapOptionsFromThumbnail(item.getDimensions(), width, height, maxMemory, bitmapCache)
                        : mediaType.createBitmapOptionsFromSource(item.getUri().getPath(), width, height, maxMemory, bitmapCache);
                bitmap = mediaType.createThumbnail(context, item, options, width, height, maxMemory);
            }
            // The transform is called even when bitmap is null, so a strategy must accept null.
            bitmap = applyTransform(bitmap, width, height);
            cacheBitmap(item, bitmap);
        } catch (Exception e) {
            log.d("error decoding bitmap", e);
        }
        return bitmap;
    }

    private Bitmap applyTransform(Bitmap bitmap, int width, int height) {
        if (transformStrategy != null) {
            return transformStrategy.transform(bitmap, width, height);
        }
        return bitmap;
    }

    private void enqueueSystemThumbnail(Context context, Thumbnail item) {
        thumbnailGenerator.enqueueThumbnail(context, item);
    }

    private boolean hasValidSize(Thumbnail item) {
        Point dimensions = item.getDimensions();
        return dimensions != null && dimensions.x > 0 && dimensions.y > 0;
    }

    /**
     * Wraps the bitmap with the item's orientation and stores it under the item id, the key
     * getCachedDrawable reads; a null bitmap or a missing cache stores nothing.
     */
    private Bitmap cacheBitmap(Thumbnail item, @Nullable Bitmap bitmap) {
        if (bitmap != null && bitmapCache != null) {
            BitmapDrawableWrapper value = new BitmapDrawableWrapper(context.getResources(), bitmap, item.getOrientation());
            bitmapCache.putDrawable(item.getId(), value);
        }
        return bitmap;
    }

    /**
     * Every non-BMP type passes, including a type left null by a failed bounds decode; a BMP
     * passes only if hasEnoughMemory agrees.
     */
    public static boolean isOptionsAcceptable(BitmapFactory.Options options) {
        return isNotBmp(options) || hasEnoughMemory(options);
    }

    private static boolean hasEnoughMemory(BitmapFactory.Options options) {
        // Takes a quarter of the free-memory figure, divides by 4 (the same per-pixel factor
        // estimateMemory uses) and compares with the full, unsampled pixel count: with 64,000,000
        // free, 16,000,000 / 4 = 4,000,000, so a 2000x2000 BMP just passes and 2001x2000 fails.
        return (long) (MemoryUtils.getFreeMemory() * 0.25f) / 4 >= (long) (options.outWidth) * options.outHeight;
    }

    private static boolean isNotBmp(BitmapFactory.Options options) {
        return !"image/bmp".equals(options.outMimeType);
    }

    /**
     * Reads the ORIENTATION column for one image row by id and returns 0 when no row matches; the
     * cursor is closed even when the query or read throws.
     */
    public static int getImageOrientation(ContentResolver cr, long imageId) {
        Cursor cursor = null;
        try {
            cursor = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                    MediaStore.Images.ImageColumns._ID + "=" + imageId, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)) : 0;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each constant supplies the thumbnail table to query, how to build options from the source
     * and how to produce a bitmap when no thumbnail file exists; sizing and bitmap reuse are
     * shared.
     */
    enum MediaType {

        IMAGE {
            @Override
            public Bitmap createThumbnail(Context context, Thumbnail item, BitmapFactory.Options options, int width, int height, long maxMemory) {
                long start = System.currentTimeMillis();
                // Decodes the full source file with the sample size and any reuse bitmap already
                // set in options.
                Bitmap bitmap = BitmapFactory.decodeFile(item.getUri().getPath(), options);
                long end = System.currentTimeMillis();
                log.i("decode speed " + (end - start));
                return bitmap;
            }

            @Override
            ThumbnailQuery getThumbnailQuery(ContentResolver cr) {
                return new ThumbnailQueries.ImageThumbnailQuery(cr);
            }

            @Override
            public BitmapFactory.Options createBitmapOptionsFromSource(String path, int width, int height, long maxMemory, BitmapCacheInterface bitmapCache) {
                // An image has no cheaper source of bounds, so the source file itself is
                // bounds-decoded like a thumbnail file.
                return IMAGE.createBitmapOptionsFromThumbnail(path, width, height, maxMemory, bitmapCache);
            }
        },

        VIDEO {
            @Override
            Bitmap createThumbnail(Context context, Thumbnail item, BitmapFactory.Options options, int width, int height, long maxMemory) {
                return createVideoThumbnail(context, item.getId(), width, height, maxMemory);
            }

            @Override
            ThumbnailQuery getThumbnailQuery(ContentResolver cr) {
                return new ThumbnailQueries.VideoThumbnailQuery(cr);
            }

            @Override
            public BitmapFactory.Options createBitmapOptionsFromSource(String path, int width, int height, long maxMemory, BitmapCacheInterface bitmapCache) {
                // Video bytes are not decoded by BitmapFactory, and createThumbnail for VIDEO
                // ignores these options.
                return new BitmapFactory.Options();
            }

            private Bitmap createVideoThumbnail(Context context, long id, int width, int height, long maxMemory) {
                // Asks the provider for its mini video thumbnail by id and scales it down; a null
                // result passes through as null.
                Bitmap videoThumb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                return getScaledBitmap(width, height, maxMemory, videoThumb);
            }
        };

        /**
         * Divides each side by the sample factor and rounds: a 512x384 thumbnail with a 96x96
         * target gets factor 4 from getInSampleSize (128 and 96 still reach the target, 64 does
         * not), giving 128x96 unless the memory cap raises the factor.
         */
        @Nullable
        Bitmap getScaledBitmap(int width, int height, long maxMemory, @Nullable Bitmap videoThumb) {
            if (videoThumb == null) {
                return null;
            }
            int srcWidth = videoThumb.getWidth();
            int srcHeight = videoThumb.getHeight();

            int sampleFactor = getInSampleSize(width, height, srcWidth, srcHeight, maxMemory);
            return Bitmap.createScaledBitmap(videoThumb, Math.round((float) srcWidth / sampleFactor), Math.round((float) srcHeight / sampleFactor), true);
        }

        /**
         * Returns the first column of the first row only when it names an existing, non-empty
         * file; otherwise null, so the caller falls back to generating. The cursor is closed even
         * when reading throws.
         */
        private String queryThumbnailPath(ContentResolver cr, long id) {
            Cursor cursor = getThumbnailQuery(cr).queryThumbnailPath(id);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (!TextUtils.isEmpty(path)) {
                        File thumb = new File(path);
                        if (thumb.exists() && thumb.length() > 0) {
                            return path;
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        abstract ThumbnailQuery getThumbnailQuery(ContentResolver cr);

        abstract Bitmap createThumbnail(Context context, Thumbnail item, BitmapFactory.Options options, int width, int height, long maxMemory);

        public abstract BitmapFactory.Options createBitmapOptionsFromSource(String path, int width, int height, long maxMemory, BitmapCacheInterface bitmapCache);

        /**
         * A bounds-only decode comes first, filling outWidth, outHeight and outMimeType without
         * allocating pixels. The sample size and reuse bitmap are chosen from those, and
         * inJustDecodeBounds is cleared last so the returned options decode real pixels instead of
         * yielding null.
         */
        public BitmapFactory.Options createBitmapOptionsFromThumbnail(String path, int width, int height, long maxMemory, BitmapCacheInterface bitmapCache) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inSampleSize = getInSampleSize(width, height, options.outWidth, options.outHeight, maxMemory);
            configureBitmapReuse(options, bitmapCache);
            options.inJustDecodeBounds = false;
            return options;
        }

        public BitmapFactory.Options createBitmapOptionsFromThumbnail(Point size, int width, int height, long maxMemory, BitmapCacheInterface bitmapCache) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = getInSampleSize(width, height, size.x, size.y, maxMemory);
            // Filled by hand so that configureBitmapReuse gives the cache the same size fields the
            // path-based variant gets from its bounds decode.
            options.outWidth = size.x;
            options.outHeight = size.y;
            configureBitmapReuse(options, bitmapCache);
            return options;
        }

        /**
         * With a cache present, decoded bitmaps are always made mutable, which BitmapFactory
         * requires of any bitmap reused through inBitmap; a reuse candidate is attached only if
         * the cache offers one for these options.
         */
        private void configureBitmapReuse(BitmapFactory.Options options, BitmapCacheInterface bitmapCache) {
            if (bitmapCache != null) {
                options.inMutable = true;
                Bitmap bitmap = bitmapCache.getBitmap(options);
                if (bitmap != null) {
                    options.inBitmap = bitmap;
                    log.d("inBitmap!!");
                }
            }
        }

        /**
         * Keeps doubling while both sides sampled at the next size stay at least the target. For
         * example, a 4000x3000 source with a 500x500 target gives 4, then the memory cap is
         * applied.
         */
        public int getInSampleSize(int width, int height, int srcWidth, int srcHeight, long maxMemory) {
            // Calculate inSampleSize
            int inSampleSize = 1;

            // A source no larger than the target on both sides skips the loop and keeps a sample
            // size of 1.
            if (srcHeight > height || srcWidth > width) {
                while (srcWidth / (inSampleSize * 2) >= width && srcHeight / (inSampleSize * 2) >= height) {
                    inSampleSize *= 2;
                }
            }
            // estimate memory of decompressed bitmap
            return adjustSampleSize(srcWidth, srcHeight, inSampleSize, maxMemory);
        }

        /**
         * Keeps doubling until the estimate fits; a maxMemory of zero or less skips the cap. For
         * 4000x3000 at size 4 the estimate is 3,000,000, so with maxMemory 1,000,000 the size
         * becomes 8, where the estimate is 750,000.
         */
        private int adjustSampleSize(int srcWidth, int srcHeight, int inSampleSize, long maxMemory) {
            while (estimateMemory(srcWidth, srcHeight, inSampleSize) > maxMemory && maxMemory > 0) {
                inSampleSize *= 2;
            }
            return inSampleSize;
        }

        private long estimateMemory(int width, int height, int sampleSize) {
            // Dividing the pixel count by the squared sample size approximates the sampled pixel
            // count, which is then multiplied by 4 per pixel.
            return (width * height) / (sampleSize * sampleSize) * 4L;
        }

    }

}
