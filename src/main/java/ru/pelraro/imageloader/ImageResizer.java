/*
 * Decodes bitmaps from files or file descriptors with BitmapFactory, reading only the bounds first
 * and then decoding with adjusted options. The file path shrinks the image to fit a requested size
 * via calculateInSampleSize. The descriptor path keeps full size, tries to reuse a bitmap from an
 * ImageCache and checks memory before decoding. Both paths turn an OutOfMemoryError into a
 * DecodeBitmapFileMemoryError.HolderException carrying file and option details, and the descriptor
 * path reports other outcomes through BitmapDecodeResult.
 */
package ru.pelraro.imageloader;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileDescriptor;

import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImageResizer")
public abstract class ImageResizer {

    private final static Log log = Log.getLog(ImageResizer.class);

    public static Bitmap decodeSampledFile(String bitmapPath, int reqWidth, int reqHeight)
    throws DecodeBitmapFileMemoryError.HolderException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this pass allocates no pixels and only fills outWidth and
        // outHeight, which the sample size is computed from.
        BitmapFactory.decodeFile(bitmapPath, options);

        // Calculate inSampleSize
        int sampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inSampleSize = sampleSize;

        // Decode bitmap with inSampleSize set
        options.inMutable = true;
        options.inJustDecodeBounds = false;
        // The raw size is copied before the second decode, which overwrites the out fields with
        // the decoded size, so the error report keeps the source dimensions.
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        final int inSampleSize = options.inSampleSize;

        try {
            return BitmapFactory.decodeFile(bitmapPath, options);
        } catch(OutOfMemoryError error) {
            DecodeBitmapFileMemoryError.Builder errorBuilder = new DecodeBitmapFileMemoryError.Builder(error);
            errorBuilder.appendFileInfo(new File(bitmapPath))
                        .appendBitmapOptions(rawHeight, rawWidth, inSampleSize, reqHeight, reqWidth);
            throw new DecodeBitmapFileMemoryError.HolderException(errorBuilder);
        }
    }

    @NonNull
    public static BitmapDecodeResult decodeSampledDescriptor(FileDescriptor descriptor, ImageCache cache)
    throws DecodeBitmapFileMemoryError.HolderException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(descriptor, null, options);
        // The bounds pass leaves outWidth and outHeight in options, where reuseBitmap and
        // canDecodeFully read them.
        log.v("decodeSampledBitmapFromDescriptor in : w = " + options.outWidth + ", h = " + options.outHeight);

        options.inJustDecodeBounds = false;
        // Sample size is fixed at 1, so this path always decodes at full resolution, unlike
        // decodeSampledFile.
        options.inSampleSize = 1;
        reuseBitmap(options, cache);
        log.v("decodeSampledBitmapFromDescriptor sampleSize = " + options.inSampleSize);

        // When the memory check rejects the options, decoding is skipped and a failed result is
        // returned instead of risking an OutOfMemoryError.
        if (!Images.canDecodeFully(options)) {
            log.v("Not enough ram to decode bitmap from file");
            return new BitmapDecodeResult();
        }

        try {
            // Success is set even if the decoder returns null, so isSuccess alone does not
            // guarantee a bitmap.
            return new BitmapDecodeResult(BitmapFactory.decodeFileDescriptor(descriptor, null, options));
        } catch (OutOfMemoryError e) {
            DecodeBitmapFileMemoryError.Builder errorBuilder = new DecodeBitmapFileMemoryError.Builder(e);
            errorBuilder.appendFileDescriptor(descriptor)
                    .appendDecodeOptions(options);
            throw new DecodeBitmapFileMemoryError.HolderException(errorBuilder);
        } catch (Exception e) {
            log.e("error: inSampleSize = " + options.inSampleSize + "; out w = " + options.outWidth + ", out h = " + options.outHeight, e);
        }
        return new BitmapDecodeResult();
    }

    @TargetApi(11)
    private static boolean reuseBitmap(BitmapFactory.Options options, ImageCache cache) {
        // Reuse through inBitmap needs a mutable target, so inMutable is set whether or not a
        // candidate is found.
        options.inMutable = true;
        if (cache != null) {
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = cache.findReusableBitmap(options);
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings({ "ConstantConditions" })
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        log.d("calculateInSampleSize[rawWidht=" + rawWidth + ", rawHeight=" + rawHeight + "]");
        int inSampleSize = 1;

        // Images within both limits keep sample size 1.
        if (rawHeight > reqHeight || rawWidth > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) rawHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) rawWidth / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            float resultImagePixel = rawHeight * rawWidth;
            float expectedImagePixel = reqHeight * reqWidth * 2;

            // Grow the sample size until the pixel count is at most twice the requested one
            while (resultImagePixel / (inSampleSize * inSampleSize) > expectedImagePixel) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static class BitmapDecodeResult {
        private Bitmap bitmap;
        /**
         * True from the one-argument constructor after a decode returned; false from the
         * no-argument one when decoding was skipped or failed.
         */
        private boolean success;

        public BitmapDecodeResult(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.success = true;
        }

        public BitmapDecodeResult() {
            this.bitmap = null;
            this.success = false;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public boolean isSuccess() {
            return success;
        }

        /**
         * Hash and equality depend only on the bitmap, so a failed result equals a successful one
         * whose bitmap is null.
         */
        @Override
        public int hashCode() {
            return bitmap != null ? bitmap.hashCode() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BitmapDecodeResult other = (BitmapDecodeResult) o;

            return !(bitmap != null ? !bitmap.equals(other.bitmap) : other.bitmap != null);
        }
    }
}
