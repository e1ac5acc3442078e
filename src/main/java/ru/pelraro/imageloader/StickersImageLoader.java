/*
 * Extends the mail image loader with a network downloader made fresh for each load, a callback
 * wrapper that attaches bitmap dimensions, and a fetch override that writes each fetched bitmap to
 * stickersDir after the base fetch returns. Reads go through the memory cache only, a blocking
 * load at the loader's image size, or the asynchronous load; the cache read and the sticker file
 * both use ImageParameters.getKey().
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;
import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.IOUtils;

/**
 * Loads sticker images by url. Every downloaded sticker is also kept as a PNG file in the stickers
 * directory, so mail bodies can show it without the network; loaded bitmaps reach callbacks with
 * their dimensions.
 */
@LogConfig(logLevel = Level.D, logTag = "StickersImageLoader")
public class StickersImageLoader extends MailImageLoader {

    private static final Log log = Log.getLog(StickersImageLoader.class);

    /**
     * Kept here as well as in the base so each load can ask it for a new network downloader.
     */
    private final ImageDownloaderFactory downloaderFactory;
    /**
     * Directory of the saved PNGs; created on the first save if missing.
     */
    private final File stickersDir;

    public StickersImageLoader(Context context,
                               String cacheSubDir,
                               int errorResId,
                               int imageSize,
                               AvatarUrlCreator urlCreator,
                               ImageDownloaderFactory downloaderFactory,
                               File stickersDir,
                               CacheSizeInfo cacheSizeInfo) {
        super(context, cacheSubDir, errorResId, imageSize, urlCreator, downloaderFactory, cacheSizeInfo);
        this.downloaderFactory = downloaderFactory;
        this.stickersDir = stickersDir;
    }

    /**
     * Loads the sticker scaled to fit the requested size; the callback gets a BitmapWithDimensions.
     */
    public void load(ImageParameters parameters, BaseBitmapDownloadedCallback callback, int reqWidth, int reqHeight, Context context) {
        // A new network downloader is created for every call.
        loadImageInto(parameters, new DimensionsCallback(callback), reqWidth, reqHeight,
                downloaderFactory.createNetworkDownloader(), context);
    }

    /**
     * Loads on the calling thread at the loader's image size.
     */
    @Nullable
    public BitmapDrawable loadDrawable(Context context, ImageParameters parameters) {
        // The same size for width and height bounds the sticker to a square of getImageSize.
        return loadDrawable(parameters, getImageSize(), getImageSize(), downloaderFactory.createNetworkDownloader(), context);
    }

    /**
     * Only the memory cache is asked, nothing is loaded.
     */
    @Nullable
    public BitmapDrawable getCachedDrawable(ImageParameters parameters) {
        ImageCache cache = getCache();
        // A null cache yields null instead of a lookup.
        return cache != null ? cache.getFromMemoryCache(parameters.getKey()) : null;
    }

    /**
     * The file the sticker is kept in; it exists only once the sticker has been downloaded.
     */
    @NonNull
    public File getImageFile(Context context, ImageParameters parameters) {
        // Named by the image key, e.g. key abc gives stickersDir/abc.png.
        return new File(stickersDir, parameters.getKey() + ".png");
    }

    @Nullable
    @Override
    protected ImageCache.BitmapAndFile fetchBitmapAndFile(ImageParameters imageParams, int reqWidth, int reqHeight, Context context, ImageDownloader imageDownloader) {
        ImageCache.BitmapAndFile result = super.fetchBitmapAndFile(imageParams, reqWidth, reqHeight, context, imageDownloader);
        // Saves after every fetch that produced a bitmap, overwriting an earlier file of the same
        // key; the result is returned whether or not saving worked.
        if (result != null && result.getBitmap() != null) {
            saveStickerFile(getImageFile(context, imageParams), result.getBitmap());
        }
        return result;
    }

    private void saveStickerFile(File file, Bitmap bitmap) {
        // A missing directory that cannot be created skips the save with a warning.
        if (!stickersDir.exists() && !stickersDir.mkdirs()) {
            log.w("Unable to create stickers directory " + stickersDir);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 is ignored; a failed compress leaves a partial
            // file, which is deleted.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                FileUtils.deleteQuietly(file);
            }
        } catch (IOException e) {
            // Covers a file that cannot be opened as well as write errors, removing any partial
            // file.
            log.w("Unable to save sticker " + file, e);
            FileUtils.deleteQuietly(file);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * A loaded sticker bitmap together with the size it is shown at.
     */
    public static class BitmapWithDimensions extends BitmapDrawableWrapper {
        /**
         * Pixel size of the bitmap at creation, (0, 0) without one.
         */
        private final Point dimensions;

        public BitmapWithDimensions(Resources resources, Bitmap bitmap, int index) {
            super(resources, bitmap, index);
            dimensions = bitmap != null ? new Point(bitmap.getWidth(), bitmap.getHeight()) : new Point();
        }

        public Point getDimensions() {
            // A copy, so callers cannot change the stored size.
            return new Point(dimensions);
        }
    }

    /**
     * Hands the loaded bitmap on as a BitmapWithDimensions; everything else goes to the wrapped
     * callback as it is.
     */
    private static class DimensionsCallback extends BitmapDownloadedCallback {
        private final BaseBitmapDownloadedCallback callback;

        DimensionsCallback(BaseBitmapDownloadedCallback callback) {
            // Targets the same view as the wrapped callback.
            super(callback.getView());
            this.callback = callback;
        }

        @Override
        public void onBitmapLoaded(BitmapDrawableWrapper bitmap) {
            ImageView view = callback.getView();
            // Wraps only a real bitmap for a view still present that is not wrapped yet, using the
            // view's resources for density; any other case passes through untouched.
            if (bitmap.getBitmap() != null && view != null && !(bitmap instanceof BitmapWithDimensions)) {
                callback.onBitmapLoaded(new BitmapWithDimensions(view.getResources(), bitmap.getBitmap(), bitmap.getIndex()));
            } else {
                callback.onBitmapLoaded(bitmap);
            }
        }

        @Override
        public void onDrawableLoaded(AsyncDrawable drawable) {
            callback.onDrawableLoaded(drawable);
        }

        @Override
        public void showPlaceholder() {
            callback.showPlaceholder();
        }

        @Override
        public Bitmap getBitmap() {
            return callback.getBitmap();
        }
    }
}
