/*
 * Loads mail-related images, mainly contact avatars looked up by email and alias, through the
 * image-fetching pipeline inherited from ImageFetcher. Each public entry point builds an
 * ImageParameters, picks an ImageDownloader, and hands both to loadImageInto for callback
 * delivery, or to loadDrawable or loadDrawableFromDiskCache for a direct result. Avatar URLs come
 * from urlCreator using the fixed imageSize, and the parameters are tagged with cacheKey. The
 * clear, preload and clear-avatar commands work on that same cache and key. Callbacks are primed
 * with the inherited placeholder and errorResId before loading. loadBitmapByUrl instead uses an
 * inline downloader that decodes a URI through the ContentResolver and re-encodes it as JPEG.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import ru.pelraro.filemanager.BitmapCacheInterface;
import ru.pelraro.imageloader.cache.CacheAdapter;
import ru.pelraro.imageloader.cmd.ClearAvatarInCacheCmd;
import ru.pelraro.imageloader.cmd.RemoveCacheCommand;
import ru.pelraro.imageloader.cmd.RemoveRedundantImageParamsCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.IOUtils;
import ru.pelraro.utils.resize.ImageResizeUtils;
import ru.pelraro.utils.resize.UriInputStreamWrapper;
import ru.pelraro.utils.streams.AbstractByteArrayOutputStreamWrapper;

@LogConfig(logLevel = Level.D, logTag = "MailImageLoader")
public class MailImageLoader extends ImageFetcher implements ImageLoader {


    private static final Log log = Log.getLog(MailImageLoader.class);
    /**
     * Chooses the downloader for each entry point; the avatar paths pass it the ImageParameters
     * and a prolongation value.
     */
    private final ImageDownloaderFactory downloaderFactory;
    /**
     * Only set through the setter, so it is null until then; it goes to transition callbacks and
     * is separate from the inherited placeholder.
     */
    private Bitmap placeholderBitmap;
    /**
     * Pixel size used as both width and height for every avatar load, and passed to urlCreator
     * when a URL is built.
     */
    private final int imageSize;
    /**
     * Holds the cacheSubDir argument; it is stored in every avatar ImageParameters and scopes all
     * three cache commands, so they act on the same entries.
     */
    private final String cacheKey;
    private final int errorResId;
    private final AvatarUrlCreator urlCreator;

    public MailImageLoader(Context context,
                           String cacheSubDir,
                           int errorResId,
                           int imageSize,
                           AvatarUrlCreator urlCreator,
                           ImageDownloaderFactory downloaderFactory,
                           CacheSizeInfo cacheSizeInfo) {
        super(context, cacheSizeInfo);
        this.imageSize = imageSize;
        this.cacheKey = cacheSubDir;
        this.errorResId = errorResId;
        this.urlCreator = urlCreator;
        this.downloaderFactory = downloaderFactory;
    }

    public void setPlaceholderBitmap(Bitmap placeholderBitmap) {
        this.placeholderBitmap = placeholderBitmap;
    }

    @Override
    public void loadBitmapByUrl(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context) {
        // Reads through the ContentResolver rather than the factory downloaders, and reports no
        // etag, zero max age and no expiry date, so it carries no freshness metadata for the
        // cache.
        ImageDownloader imageDownloader = new ImageDownloader() {
            @Override
            public Result downloadToStream(ImageParameters imageParameters, Context context, int imageWidth, int imageHeight) {
                log.d("loadImageByContentUri loadImageByContentUri start");
                AbstractByteArrayOutputStreamWrapper.Default bos = createStream();
                Result result;
                InputStream imageStream = null;

                try {
                    // Bounds-only pass: the image size is read first so that calculateInSampleSize
                    // can choose a subsampling factor for the requested width and height before
                    // any pixels are decoded.
                    BitmapFactory.Options options = ImageResizeUtils.readImageBounds(new UriInputStreamWrapper(imageParameters.toString(), 0), context);
                    options.inSampleSize = ImageResizer.calculateInSampleSize(options, imageWidth, imageHeight);
                    // Must be reset after the bounds pass, otherwise decodeStream would again
                    // return only dimensions and no bitmap.
                    options.inJustDecodeBounds = false;
                    // A fresh stream is opened for the full decode, separate from the one used to
                    // read the bounds.
                    imageStream = context.getContentResolver().openInputStream(Uri.parse(imageParameters.toString()));
                    Bitmap scaledImage = BitmapFactory.decodeStream(imageStream, null, options);

                    // An undecodable image gives an empty result; the finally block still closes
                    // both streams.
                    if (scaledImage == null) {
                        return Result.empty();
                    }

                    // Re-encoded as JPEG at quality 80 into the in-memory buffer, which then backs
                    // the returned input stream.
                    scaledImage.compress(Bitmap.CompressFormat.JPEG, 80, bos);


                    result = new Result(true, bos.toInputStream());
                } catch (IOException e) {
                    result = Result.empty();
                } finally {
                    IOUtils.closeQuietly(imageStream);
                    IOUtils.closeQuietly(bos);
                }

                return result;
            }

            private AbstractByteArrayOutputStreamWrapper.Default createStream() {
                return new AbstractByteArrayOutputStreamWrapper.Default(new ByteArrayOutputStream());
            }

            @Override
            public String getEtag() {
                return null;
            }

            @Override
            public long getMaxAge() {
                return 0;
            }

            @Override
            public Date getExpiredDate() {
                return null;
            }

            @Override
            public boolean isLocalAvatar() {
                return false;
            }
        };
        // The parameters carry only the URL; the requested size comes from the width and height
        // arguments.
        loadImageInto(new ImageParameters(url), callback, width, height, imageDownloader, context);
    }

    /**
     * These one-line loaders differ only in which factory downloader they pass, so changing one
     * downloader choice affects only that entry point.
     */
    @Override
    public void preloadBitmap(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context) {
        loadImageInto(new ImageParameters(url), callback, width, height, downloaderFactory.createDefaultDownloader(), context);
    }

    @Override
    public void loadAvatar(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context) {
        loadImageInto(new ImageParameters(url), callback, width, height, downloaderFactory.createNetworkDownloader(), context);
    }

    @Override
    public void loadSticker(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context) {
        loadImageInto(new ImageParameters(url), callback, width, height, downloaderFactory.createLocalDownloader(), context);
    }

    @Override
    public void loadAttachment(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context) {
        loadImageInto(new ImageParameters(url), callback, width, height, downloaderFactory.createAvatarDownloader(), context);
    }

    @Override
    public void loadThumbnail(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context) {
        loadImageInto(new ImageParameters(url), callback, width, height, downloaderFactory.createStickerDownloader(), context);
    }

    @Override
    public void loadBitmap(Context context, BaseBitmapDownloadedCallback callback, String url, int dimensions, ImageDownloader downloader) {
        // The single dimensions value serves as both width and height and is also stored in the
        // parameters.
        loadImageInto(new ImageParameters(url, dimensions), callback, dimensions, dimensions, downloader, context);
    }

    public void displayImage(ImageView imageView, String email, String alias, Context context,
                             BaseBitmapDownloadedCallback callback) {
        // The callback is primed with the placeholder and error resource, and a null URL makes
        // displayImageInternal build one from email and alias.
        callback.setBitmap(placeholder);
        callback.setPlaceholderResId(errorResId);
        displayImageInternal(imageView, email, alias, context, (String) null, callback);
    }

    public void displayImage(ImageView imageView, String email, String alias, Context context) {
        displayImageWithMapper(imageView, email, alias, context, (String) null, new BaseBitmapDownloadedCallback.EmptyMapper());
    }

    public void displayImage(ImageView imageView, String email, String alias, Context context,
                             BaseBitmapDownloadedCallback.Mapper mapper) {
        displayImageWithMapper(imageView, email, alias, context,
                (String) null, mapper);
    }

    public void displayImage(ImageView imageView, String email, String alias, Context context, String url) {
        displayImageWithMapper(imageView, email, alias, context, url, new BaseBitmapDownloadedCallback.EmptyMapper());
    }
    /**
     * The transition callback receives both the inherited placeholder and placeholderBitmap, so
     * setPlaceholderBitmap must run first for the latter to be used.
     */
    public void displayTransitionImage(ImageView imageView, String email, String alias, Context context, @Nullable String url) {
        displayImage(imageView, email, alias, context, url, new TransitionBitmapDownloadedCallback(imageView,
                placeholder, placeholderBitmap, errorResId));
    }

    public void displayImage(ImageView imageView, String email, String alias, Context context, @Nullable String url,
                             TransitionBitmapDownloadedCallback callback) {
        // Unlike the other overloads, the caller's callback is passed on without being primed with
        // the placeholder or error resource.
        displayImageInternal(imageView, email, alias, context, url, callback);
    }

    private void displayImageWithMapper(ImageView imageView, String email, String alias, Context context, String url, @NonNull BaseBitmapDownloadedCallback.Mapper mapper) {
        BaseBitmapDownloadedCallback callback = new BaseBitmapDownloadedCallback(imageView, mapper);
        callback.setBitmap(placeholder);
        callback.setPlaceholderResId(errorResId);
        displayImageInternal(imageView, email, alias, context, url, callback);
    }

    private void displayImageInternal(ImageView imageView, String email, String alias, Context context, String uri,
                                      BitmapDownloadedCallback callback) {
        // With a null context nothing happens at all: the view is not touched and the callback is
        // never invoked.
        if (context == null) {
            return;
        }
        String url;
        if (uri == null) {
            url = urlCreator.createUrl(email, alias, getImageSize());
            // Only null is checked here, so an empty URL still goes on to load; on null the
            // placeholder is shown directly and no download starts.
            if (url == null) {
                imageView.setImageDrawable(new BitmapDrawable(resources, placeholder));
                return;
            }
        } else {
            url = uri;
        }

        ImageParameters imageParameters = new ImageParameters(url, email, alias, imageSize, cacheKey);
        // The display path always asks for a downloader with zero prolongation.
        final ImageDownloader downloader = downloaderFactory.createDownloader(imageParameters, 0);
        loadImageInto(imageParameters, callback, imageSize, imageSize, downloader, context);
    }

    /**
     * Returns the drawable directly instead of through a callback, or null when no URL can be
     * built; maxProlonge is forwarded to the factory when the downloader is created.
     */
    public BitmapDrawable fetchBitmapDrawable(String email, String alias, Context context, final long maxProlonge) {
        String url = urlCreator.createUrl(email, alias, imageSize);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageParameters imageParameters = new ImageParameters(url, email, alias, imageSize, cacheKey);
        final ImageDownloader downloader = downloaderFactory.createDownloader(imageParameters, maxProlonge);
        return loadDrawable(imageParameters, imageSize, imageSize, downloader, context);
    }

    /**
     * Consults only the disk cache, with zero prolongation, so a missing entry is not downloaded
     * here.
     */
    public BitmapDrawable fetchBitmapDrawableNow(String email, String alias, Context context) {
        String url = urlCreator.createUrl(email, alias, imageSize);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageParameters imageParameters = new ImageParameters(url, email, alias, imageSize, cacheKey);
        final ImageDownloader downloader = downloaderFactory.createDownloader(imageParameters, 0L);
        return loadDrawableFromDiskCache(imageParameters, imageSize, imageSize, downloader, context);
    }

    public int getImageSize() {
        return imageSize;
    }

    @Override
    public Command createClearCacheCommand(Context context) {
        return new RemoveCacheCommand(context, getCache(), cacheKey);
    }

    @Override
    public Command createPreloadCommand(Context context) {
        // The preload command is a RemoveRedundantImageParamsCommand bound to this loader's cache
        // and cacheKey.
        return new RemoveRedundantImageParamsCommand(context, new RemoveRedundantImageParamsCommand.Params(getCache(), cacheKey));
    }

    public Command createClearAvatarCommand(Context context) {
        return new ClearAvatarInCacheCmd(context, new ClearAvatarInCacheCmd.Params(cacheKey, getCache()));
    }

    public Bitmap getPlaceholderBitmap() {
        return placeholderBitmap;
    }

    /**
     * Returns the inherited placeholder, not placeholderBitmap.
     */
    public Bitmap getDefaultBitmap() {
        return placeholder;
    }

    public BitmapCacheInterface getBitmapCache() {
        // A new adapter is built on every call, wrapping the current cache.
        return new CacheAdapter(getCache());
    }

    @Override
    public BitmapDrawable loadDrawableSync(ImageParameters imageParameters, int width, int height, ImageDownloader imageDownloader, Context context) {
        // Same path as fetchBitmapDrawable, with caller-supplied parameters, size and downloader.
        return  loadDrawable(imageParameters, width, height, imageDownloader, context);
    }
}
