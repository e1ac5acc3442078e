/*
 * Turns an image request into a decoded, resized bitmap paired with its backing file.
 * fetchBitmapAndFile hands the request to loadFromDownloader. That method reads through the
 * supplied ImageDownloader when both it and a context are given; otherwise it fetches the URL over
 * HTTP itself and re-encodes the image as PNG. Cache metadata read back from the downloader is
 * copied onto the ImageParameters and, when an expiry date is known, saved through a database
 * command before decoding. Decoding reads only the bounds first, fits the image into the requested
 * box, picks a sample size and then scales to the exact fitted size. Out-of-memory failures are
 * rethrown with those decode figures attached.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.imageloader.cmd.SaveImageParamsDbCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.IOUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.streams.AbstractByteArrayOutputStreamWrapper;

@LogConfig(logLevel = Level.D, logTag = "ImageFetcher")
class ImageFetcher extends ImageWorker {

    private static final Log log = Log.getLog(ImageFetcher.class);

    public ImageFetcher(Context context, CacheSizeInfo cacheSizeInfo) {
        super(context, cacheSizeInfo);
    }

    /**
     * The downloader's expiry, local-avatar flag, etag and max age are read only after
     * downloadToStream and only for a cached result, so those getters report on the last download.
     * Etag and max age are written back to imageParams unconditionally, which resets them to null
     * and 0 when nothing was cached. The finally block closes the stream and deletes the result's
     * file unless it was cached, so a temporary file does not outlive the call.
     */
    @Nullable
    private ImageCache.BitmapAndFile loadFromDownloader(ImageParameters imageParams, int reqWidth, int reqHeight, Context context, ImageDownloader downloader) {
        Date expiredDate = null;
        String etag = null;
        boolean localAvatar = false;
        long maxAge = 0;

        ImageDownloader.Result downloadResult;
        if (context != null && downloader != null) {
            downloadResult = downloader.downloadToStream(imageParams, context, reqWidth, reqHeight);
            if (downloadResult.isCached()) {
                expiredDate = downloader.getExpiredDate();
                localAvatar = downloader.isLocalAvatar();
                etag = downloader.getEtag();
                maxAge = downloader.getMaxAge();
            }
        } else {
            downloadResult = downloadBitmap(imageParams.toString(), reqWidth, reqHeight);
        }

        imageParams.setEtag(etag);
        imageParams.setMaxAge(maxAge);
        log.d("downloadResult = " + downloadResult);
        if (downloadResult.isCached() && expiredDate != null) {
            imageParams.setExpiredDate(expiredDate);
            imageParams.setLocalAvatar(localAvatar);
            try {
                // The save runs on the RequestArbiter, and get() blocks this thread until it
                // finishes; a failure or interruption is only logged, and decoding still goes
                // ahead.
                new SaveImageParamsDbCommand(imageParams, context)
                        .execute(Locator.locate(context, RequestArbiter.class)).get();
            } catch (InterruptedException | ExecutionException e) {
                log.w("Failed in saving " + this, e);
            }
        }
        try {
            return decodeResult(downloadResult, reqWidth, reqHeight, imageParams.getUrl());
        } catch (DecodeBitmapFileMemoryError.HolderException e) {
            // The holder carries only a builder; the real error is built here so that it can
            // include this worker's cache size info.
            throw e.getBuilder().build(getCacheSizeInfo());
        } finally {
            try {
                downloadResult.getStream().close();
            } catch (IOException e) {
                log.w("Cant close input stream");
            }
            if (!downloadResult.isCached() && downloadResult.getFile() != null) {
                if (downloadResult.getFile().delete()) {
                    log.d("file " + downloadResult.getFile() + " was deleted");
                } else {
                    log.d("can't delete file " + downloadResult.getFile());
                }
            }
        }
    }

    /**
     * Only a cached result is decoded; an uncached one yields null, and so does a decode that
     * produced no bitmap.
     */
    @Nullable
    private ImageCache.BitmapAndFile decodeResult(ImageDownloader.Result downloadResult, int reqWidth, int reqHeight, String imageUrl) throws DecodeBitmapFileMemoryError.HolderException {
        if (downloadResult.isCached()) {
            Bitmap bitmap = decodeBitmap(downloadResult, reqWidth, reqHeight, imageUrl);
            if (bitmap == null) {
                return null;
            }
            return new ImageCache.BitmapAndFile(bitmap, downloadResult.getFile());
        }
        return null;
    }

    /**
     * The decode figures are declared outside the try so the out-of-memory report carries whatever
     * stage was reached, for example the original size with a sample size still at 1 if the
     * failure came before it was computed.
     */
    private Bitmap decodeBitmap(ImageDownloader.Result downloadResult, int reqWidth, int reqHeight, String imageUrl)
            throws DecodeBitmapFileMemoryError.HolderException {
        int decodeImageOriginalWidth = 0;
        int decodeImageOriginalHeight = 0;
        int decodeImageScaledWidth = reqWidth;
        int decodeImageScaledHeight = reqHeight;
        int decodeImageInSampleSize = 1;
        try {
            byte[] data = new byte[0];
            // Without a file, the stream is read fully into memory once, because both the bounds
            // pass and the real decode need the same bytes; with a file, each pass reopens it.
            if (downloadResult.getFile() == null) {
                data = readBytes(downloadResult);
            }
            final BitmapFactory.Options optionsDecodeBounds = readBounds(downloadResult, data);
            decodeImageOriginalWidth = optionsDecodeBounds.outWidth;
            decodeImageOriginalHeight = optionsDecodeBounds.outHeight;

            double scale;
            // Fit the image into the requested size keeping its aspect ratio
            double heightRatio = ((double) reqHeight / (double) decodeImageOriginalHeight);
            double widthRatio = ((double) reqWidth / (double) decodeImageOriginalWidth);

            // Taking the smaller ratio keeps the whole image inside the box: 2000x1000 into
            // 500x500 gives a width ratio of 0.25 and a height ratio of 0.5, so the scale is 0.25
            // and the target is 500x250.
            scale = Math.min(widthRatio, heightRatio);
            decodeImageScaledHeight = (int) (scale * decodeImageOriginalHeight);
            decodeImageScaledWidth = (int) (scale * decodeImageOriginalWidth);

            // Decode bitmap with inSampleSize set
            optionsDecodeBounds.inJustDecodeBounds = false;
            // The sample size lets BitmapFactory decode a reduced image close to the target, and
            // scaleBitmap then brings it to the exact fitted size.
            optionsDecodeBounds.inSampleSize = ImageResizer.calculateInSampleSize(optionsDecodeBounds, decodeImageScaledWidth, decodeImageScaledHeight);

            decodeImageInSampleSize = optionsDecodeBounds.inSampleSize;
            // If Images.canDecodeWithBuffer rejects these options, the decode is skipped and null
            // is returned.
            if (Images.canDecodeWithBuffer(optionsDecodeBounds, decodeImageScaledHeight, decodeImageScaledWidth)) {
                final Bitmap decodedBitmap = decodeWithOptions(downloadResult, optionsDecodeBounds, data);
                return scaleBitmap(decodedBitmap, decodeImageScaledWidth, decodeImageScaledHeight);
            } else {
                log.w("Not enough memory to process bitmap " + imageUrl);
                return null;
            }
        } catch (OutOfMemoryError e) {
            DecodeBitmapFileMemoryError.Builder builder = new DecodeBitmapFileMemoryError.Builder(e);
            // The byte count comes from readBytes on the same result stream, which gives an empty
            // array if reading fails.
            builder.appendImageBytesSize(readBytes(downloadResult).length).appendBitmapOptions(
                    decodeImageOriginalHeight, decodeImageOriginalWidth, decodeImageInSampleSize, decodeImageScaledHeight, decodeImageScaledWidth);
            throw new DecodeBitmapFileMemoryError.HolderException(builder);
        }
    }

    /**
     * A null bitmap, or a width or height of zero or less, leaves the input untouched.
     * createScaledBitmap can hand back the source itself, so the source is recycled only when a
     * distinct bitmap came back, never the one being returned.
     */
    private Bitmap scaleBitmap(Bitmap srcBitmap, int width, int height) {
        if (srcBitmap == null || width <= 0 || height <= 0) {
            return srcBitmap;
        }
        Bitmap dstBitmap = Bitmap.createScaledBitmap(srcBitmap, width, height, true);
        if (srcBitmap != dstBitmap) {
            srcBitmap.recycle();
        }
        return dstBitmap;
    }

    @Nullable
    private Bitmap decodeWithOptions(ImageDownloader.Result downloadResult, BitmapFactory.Options options, byte[] data) {
        Bitmap result;
        if (downloadResult.getFile() == null) {
            result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(downloadResult.getFile());
                result = BitmapFactory.decodeStream(fis, new Rect(), options);
            } catch (IOException e) {
                log.d("error", e);
                result = null;
            } finally {
                IOUtils.closeQuietly(fis);
            }
        }
        return result;
    }

    /**
     * Fills outWidth and outHeight without allocating pixels; decodeBitmap then reuses these same
     * options for the real decode by switching inJustDecodeBounds off.
     */
    private BitmapFactory.Options readBounds(ImageDownloader.Result downloadResult, byte[] data) {
        final BitmapFactory.Options mainOptions = new BitmapFactory.Options();
        mainOptions.inJustDecodeBounds = true;
        decodeWithOptions(downloadResult, mainOptions, data);
        return mainOptions;
    }

    /**
     * Copies the whole stream into memory; a read failure yields an empty array instead of an
     * exception, so callers see a zero-length image.
     */
    private byte[] readBytes(ImageDownloader.Result downloadResult) {
        byte[] data;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            com.google.api.client.util.IOUtils.copy(downloadResult.getStream(), baos);
            data = baos.toByteArray();
        } catch (IOException e) {
            data = new byte[0];
        }
        return data;
    }

    /**
     * Logs the cache metadata imageParams holds before the fetch, which loadFromDownloader then
     * overwrites.
     */
    @Nullable
    @Override
    protected ImageCache.BitmapAndFile fetchBitmapAndFile(ImageParameters imageParams, int reqWidth, int reqHeight, Context context, ImageDownloader imageDownloader) {
        log.d(String.format("etag. load image from web: etag=%s, expireDate=%s, maxAge=%s url=%s", imageParams.getEtag(),
                imageParams.getExpiredDate(), imageParams.getMaxAge(), imageParams.getUrl()));
        return loadFromDownloader(imageParams, reqWidth, reqHeight, context, imageDownloader);
    }

    /**
     * Used when no downloader or context is supplied. The body is decoded in full, cropped when
     * needed and re-encoded as PNG into memory. The returned result is marked cached and reads
     * those bytes, which are empty if the body could not be decoded; an IOException gives
     * Result.empty() instead.
     */
    public ImageDownloader.Result downloadBitmap(String url, int reqWidth, int reqHeight) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AbstractByteArrayOutputStreamWrapper.Default wrapper = new AbstractByteArrayOutputStreamWrapper.Default(out);
        BufferedOutputStream bos = null;
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        ImageDownloader.Result result;
        try {
            // The connection is wrapped for Firebase Performance monitoring before the body is
            // read.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            final Bitmap decodedBitmap = BitmapFactory.decodeStream(in);
            if (decodedBitmap == null) {
                log.w("Can't decode bitmap see log output for details. Bitmap url " + url);
            } else {
                Bitmap bm;
                // A square request crops the longer side around the centre: a 300x200 image
                // becomes a 200x200 crop starting at x 50, and a 200x300 image becomes a 200x200
                // crop starting at y 50.
                if (reqWidth == reqHeight && decodedBitmap.getWidth() > decodedBitmap.getHeight()) {
                    bm = Bitmap.createBitmap(decodedBitmap, (decodedBitmap.getWidth() - decodedBitmap.getHeight()) / 2, 0, decodedBitmap.getHeight(), decodedBitmap.getHeight());
                } else if (reqWidth == reqHeight && decodedBitmap.getHeight() > decodedBitmap.getWidth()) {
                    bm = Bitmap.createBitmap(decodedBitmap, 0, (decodedBitmap.getHeight() - decodedBitmap.getWidth()) / 2, decodedBitmap.getWidth(), decodedBitmap.getWidth());
                } else {
                    bm = decodedBitmap;
                }
                bos = new BufferedOutputStream(out, 8 * 1024);
                // PNG is lossless, so the quality value has no effect here.
                bm.compress(Bitmap.CompressFormat.PNG, 99, bos);
            }
            if (bos != null) {
                bos.flush();
            }
            result = new ImageDownloader.Result(true, wrapper.toInputStream());
        } catch (IOException e) {
            log.e("Error in downloadBitmap - ", e);
            result = ImageDownloader.Result.empty();
        } finally {
            // Close failures are ignored and the connection is disconnected regardless, so cleanup
            // errors do not replace the result.
            try {
                if (bos != null) {
                    bos.close();
                }
                wrapper.close();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }
}
