/*
 * Turns a local file path into a PNG thumbnail for the image loader. downloadToStream creates a
 * temporary file in the app cache directory and passes a stream on it to loadThumbnail, which
 * subclasses may override. loadThumbnail chooses the video or image route by file extension,
 * encodes the bitmap and returns a result holding a stream and that file. Only a result whose
 * isCached is true keeps the file; every other outcome closes the stream and deletes the file. No
 * cache hints are given.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import ru.pelraro.filemanager.models.MimetypeFactory;
import ru.pelraro.imageloader.DecodeBitmapFileMemoryError;
import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageResizer;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.IOUtils;
import ru.pelraro.utils.streams.AbstractByteArrayOutputStreamWrapper;

/**
 * Makes thumbnails of local files: the url of the parameters is a file path. Images are decoded
 * scaled down to the requested size, videos get the system video thumbnail. The thumbnail is
 * written to a temporary file that the result carries.
 */
@LogConfig(logTag = "FileThumbnailsDownloader", logLevel = Level.D)
public class FileThumbnailsDownloader implements ImageDownloader {

    private static final Log log = Log.getLog(FileThumbnailsDownloader.class);

    @Override
    public Result downloadToStream(ImageParameters parameters, Context context, int reqWidth, int reqHeight) {
        File file = null;
        AbstractByteArrayOutputStreamWrapper.Persistent os = null;
        try {
            // A null suffix makes the name end in .tmp, and each call gets a fresh file.
            file = File.createTempFile("thumbnail", null, context.getCacheDir());
            os = new AbstractByteArrayOutputStreamWrapper.Persistent(file);
            Result result = loadThumbnail(context, parameters, os, reqWidth, reqHeight);
            // A failed thumbnail leaves nothing behind; a successful one hands its file on.
            if (!result.isCached()) {
                IOUtils.closeQuietly(os);
                FileUtils.deleteQuietly(file);
            }
            return result;
        } catch (IOException e) {
            log.w("Unable to create thumbnail for " + parameters, e);
            IOUtils.closeQuietly(os);
            if (file != null) {
                FileUtils.deleteQuietly(file);
            }
            return Result.empty();
        }
    }

    /**
     * Writes the thumbnail of the file at the url of the parameters into the stream as PNG.
     */
    protected Result loadThumbnail(Context context, ImageParameters parameters,
                                   AbstractByteArrayOutputStreamWrapper.Persistent os, int width, int height) throws IOException {
        Bitmap bitmap = createThumbnail(parameters.getUrl(), width, height);
        if (bitmap == null) {
            return Result.empty();
        }
        // The bitmap is needed only for its encoded bytes, so it is recycled right after compress
        // to free its pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        bitmap.recycle();
        return new Result(true, os.toInputStream(), os.getFile());
    }

    @Nullable
    private Bitmap createThumbnail(String path, int width, int height) {
        // A null path or a missing file gives an empty result, and downloadToStream then deletes
        // the temporary file.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // Only the extension decides the route. MINI_KIND picks the thumbnail size itself, so
        // width and height apply only to images, and ThumbnailUtils returns null for a video it
        // cannot read.
        if (MimetypeFactory.isVideoMime(FileUtils.getFileExtension(path))) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        try {
            return ImageResizer.decodeSampledFile(path, width, height);
        } catch (DecodeBitmapFileMemoryError.HolderException e) {
            log.w("Not enough memory to decode " + path);
            return null;
        }
    }

    @Override
    public boolean isLocalAvatar() {
        return false;
    }

    @Override
    public long getMaxAge() {
        return 0;
    }

    @Override
    public String getEtag() {
        return null;
    }

    @Override
    public Date getExpiredDate() {
        return null;
    }
}
