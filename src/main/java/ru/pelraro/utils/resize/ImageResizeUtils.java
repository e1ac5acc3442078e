/*
 * Shrinks an image from an InputStreamWrapper into a JPEG temp file in the app cache.
 * Resizer.resize first reads only the bounds and picks a power-of-two inSampleSize from both the
 * pixel dimensions and the byte size. It then decodes with that size and re-encodes at quality
 * 100, copying the source EXIF orientation onto the output. A file still above 3145728 bytes is
 * decoded again from itself with fresh options; past recursion level 2, null comes back instead.
 * The other static helpers compute sample sizes, read or write EXIF orientation, and build a
 * rotate-and-fit matrix.
 */
package ru.pelraro.utils.resize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImageResizeUtils")
public class ImageResizeUtils {
    private static final Log log = Log.getLog(ImageResizeUtils.class);


    /**
     * Returns a power of two, 1 if the image already fits both sides. Example: 4000x3000 against
     * 1000x1000 halves to 2000 and 1500. At scale 1, 1500 exceeds 1000, so the scale becomes 2.
     * Then 1000 and 750 do not exceed 1000, so 2 is returned.
     */
    public static int calculateSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        int scale = 1;
        if (actualWidth > desiredWidth || actualHeight > desiredHeight) {
            // Half of the actual height and width
            final int heightRatio = actualHeight / 2;
            final int widthRatio = actualWidth / 2;

            // Double the scale while either halved dimension divided by it
            // still exceeds the requested size.
            while ((heightRatio / scale) > desiredHeight || (widthRatio / scale) > desiredWidth) {
                scale *= 2;
            }
        }
        return scale;
    }

    public static int calculateSizeRatio(long bytes, long maxSizeLimit) {
        // Example: 7,000,000 bytes over 3,145,728 is 2.23, plus 0.5 rounds to 3. Exactly twice the
        // limit gives 2.5, which also rounds to 3. At or under the limit the ratio is 1.
        return bytes > maxSizeLimit ? (int) Math.round(((float) bytes) / maxSizeLimit + 0.5) : 1;
    }

    /**
     * Returns the power-of-two divisor that brings the actual size of a bitmap
     * closest to the desired size.
     *
     * @param actualSize       Actual size of the bitmap
     * @param desiredSize Desired final size for one dimension of the bitmap
     * @return The power-of-two divisor, or 1 if the desired size is 0
     */
    public static int calculatePowerOfTwoSampleSize(int actualSize, int desiredSize) {
        int result = 1;

        // Keep halving while the halved size is closer to the desired one
        while ((actualSize - desiredSize > Math.abs(actualSize / 2 - desiredSize)) && desiredSize != 0) {
            actualSize /= 2;
            result *= 2;
        }

        return result;
    }

    /**
     * Same as calculatePowerOfTwoSampleSize: 4000 against 1000 gives 4.
     */
    public static int calculateInSampleSize(int actualSize, int desiredSize) {
        return calculatePowerOfTwoSampleSize(actualSize, desiredSize);
    }

    public static int calculateScale(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        final int scale;
        // Example: 4000x3000 against 1000x1000 gives ratios 3.0 and 4.0, and the larger plus 0.5
        // rounds to 5; a ratio of 3.2 gives 4. Rounding r + 0.5 never lands below r, and a whole
        // ratio gains one.
        if (height > requiredHeight || width > requiredWidth) {
            final float ratioHeight = (float) height / requiredHeight;
            final float ratioWidth = (float) width / requiredWidth;
            final float ratio = ratioHeight > ratioWidth ? ratioHeight : ratioWidth;
            scale = (int) Math.round(ratio + 0.5);
        } else {
            scale = 1;
        }
        return scale;
    }

    public static BitmapFactory.Options readImageBounds(InputStreamWrapper wrapper, Context context) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. The finally
        // closes the stream even when decoding throws.
        options.inJustDecodeBounds = true;
        InputStream imageStream = null;
        try {
            imageStream = wrapper.openInputStream(context);
            BitmapFactory.decodeStream(imageStream, null, options);
        } finally {
            if (imageStream != null) {
                imageStream.close();
            }
        }
        return options;
    }

    /**
     * Returns options still flagged inJustDecodeBounds, so callers clear that flag before
     * decoding. inSampleSize is a power of two from 1 up, or -1 when either side is under 180
     * pixels. Unreadable bounds throw IOException.
     */
    private static BitmapFactory.Options computeDecodeOptions(InputStreamWrapper wrapper, Context context, int maxSize) throws IOException {
        final BitmapFactory.Options options = readImageBounds(wrapper, context);
        final int width = options.outWidth;
        final int height = options.outHeight;
        options.inSampleSize = 1;
        // outWidth and outHeight both -1 means the bounds decode found no image.
        if (options.outWidth == -1 && options.outHeight == -1) {
            throw new IOException("not image file");
        }

        if (width >= 180 && height >= 180) {
            final long requestedSize = wrapper.getSize();
            final int scale = calculateScale(options, maxSize, maxSize);
            // The byte size is checked against the same 3145728-byte limit that compressToTempFile
            // applies after encoding.
            final int scaleBySize = calculateSizeRatio(requestedSize, 3145728L);
            final double multipleOfTwo;
            // The larger of the pixel divisor and the byte divisor wins.
            int result = Math.max(scaleBySize, scale);
            multipleOfTwo = log2(result);
            // Round up to the next power of two
            if (multipleOfTwo % 1 > 0) {
                result = (int) Math.pow(2, (int) multipleOfTwo + 1);
            }
            options.inSampleSize = result;
        } else {
            // -1 marks an image with a side under 180 pixels; Resizer turns it into
            // IMAGE_SIZE_TOO_SMALL without decoding.
            options.inSampleSize = -1;
        }
        return options;
    }

    private static double log2(int n) {
        return Math.log(n) / Math.log(2);
    }

    /**
     * Each call writes a new temp file. After a successful encode the bitmap is recycled, so
     * callers must not use it afterwards.
     */
    public static String compressToTempFile(Bitmap bitmap,
                                            Context context,
                                            int maxSize,
                                            int recurseLevel,
                                            int orientation) throws IOException {
        FileOutputStream scaledImageStream = null;
        try {
            File imageFile = ImageResizeUtils.createTempImageFile(context);
            scaledImageStream = new FileOutputStream(imageFile);

            final String outputPath = imageFile.getAbsolutePath();
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, scaledImageStream)) {
                // Bitmap.compress writes no EXIF data, so the orientation read from the source is
                // written onto the new file here.
                writeExifOrientation(outputPath, orientation);
                bitmap.recycle();
            } else {
                return null;
            }
            log.d("compressImage scaledImageFile.length()=" + imageFile.length());
            // The stream is closed before the output file is reopened as the next pass's source,
            // and that pass runs at recurseLevel + 1.
            if (imageFile.length() > 3145728L) {
                scaledImageStream.close();
                final InputStreamWrapper sourceWrapper = new FileInputStreamWrapper(outputPath);
                final BitmapFactory.Options options = computeDecodeOptions(sourceWrapper, context, maxSize);
                options.inJustDecodeBounds = false;
                return compressImage(sourceWrapper, options, context, maxSize, recurseLevel + 1);
            } else {
                scaledImageStream.close();
                return outputPath;
            }
        } catch (FileNotFoundException ignored) {
        } finally {
            // Closing a FileOutputStream that was already closed above has no further effect. A
            // FileNotFoundException from opening the temp file ends in null.
            if (scaledImageStream != null) {
                scaledImageStream.close();
            }
        }
        return null;
    }

    public static String compressImage(InputStreamWrapper requestedWrapper,
                                       BitmapFactory.Options options,
                                       Context context,
                                       int maxSize,
                                       int recurseLevel) throws IOException {
        log.d("compressImage recurseLevel=" + recurseLevel);
        // Levels 0 to 2 decode and level 3 returns null, so a file still over the limit after the
        // third pass yields null instead of a path.
        if (recurseLevel > 2) {
            return null;
        }

        InputStream imageStream = null;
        try {
            String path = requestedWrapper.getFilePath();
            imageStream = requestedWrapper.openInputStream(context);
            final Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            if (bitmap == null) {
                return null;
            }

            // A wrapper without a file path has no EXIF to read and is treated as normal
            // orientation.
            final int orientation = path == null ? ExifInterface.ORIENTATION_NORMAL : readExifOrientation(path);
            return compressToTempFile(bitmap, context, maxSize, recurseLevel, orientation);
        } finally {
            if (imageStream != null) {
                imageStream.close();
            }
        }
    }

    public static File createTempImageFile(Context context) throws IOException {

        // File.createTempFile adds a unique part between prefix and suffix, so repeated calls
        // never overwrite earlier outputs.
        return File.createTempFile(
                "temp-avatar-",  /* prefix */
                ".jpg",         /* suffix */
                context.getCacheDir()      /* directory */
        );
    }

    public static int readExifOrientation(@Nullable String filePath) {
        // A null path, an IOException and a NullPointerException all leave this default.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (filePath == null) {
            return orientation;
        }
        try {
            final ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException ignored) {
        } catch (NullPointerException ignored) {
            /* ExifInterface.ExifInterface() may cause NullPointerException */
        }
        return orientation;
    }

    public static int readExifOrientation(@Nullable File file) {
        return readExifOrientation(file == null ? null : file.getAbsolutePath());
    }

    /**
     * IOException from opening or saving reaches the caller; only NullPointerException is logged
     * and swallowed.
     */
    public static void writeExifOrientation(String filePath, int orientation) throws IOException {
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (NullPointerException e) {
            log.e("setImageOrientation error", e);
        }
    }

    public static Matrix createRotationMatrix(float sourceWidth, float sourceHeight, float targetWidth, float targetHeight,
                                              int orientation) {
        // Rotates the source box about the origin, takes the bounding box of the result, and
        // appends a centred fit into the target. Example: 400x300 rotated by 90 spans -300..0 by
        // 0..400. Fitting that into 300x400 scales by 1 and shifts right by 300.
        final RectF sourceRect = new RectF(0, 0, sourceWidth, sourceHeight);
        final Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(orientation);
        rotationMatrix.mapRect(sourceRect);

        final Matrix fitMatrix = new Matrix();
        final RectF targetRect = new RectF(0, 0, targetWidth, targetHeight);
        fitMatrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER);
        rotationMatrix.postConcat(fitMatrix);
        return rotationMatrix;
    }

    public static int exifOrientationToDegrees(int exifOrientation) {
        // ROTATE_270 maps to -90, the same turn; mirrored orientations and unknown values give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return -90;
            default:
                return 0;
        }
    }

    /**
     * Resizes one source and keeps the path of the last output.
     */
    public static class Resizer {
        private final InputStreamWrapper source;
        private String compressedPath = null;

        public Resizer(InputStreamWrapper source) {
            this.source = source;
        }

        public Status resize(Context context, int requiredSize) {
            BitmapFactory.Options options;
            try {
                options = computeDecodeOptions(source, context, requiredSize);
            } catch (IOException ignored) {
                // Any IOException while reading bounds, including "not image file", becomes
                // CANT_OPEN_SOURCE_FILE.
                return Status.CANT_OPEN_SOURCE_FILE;
            }

            if (options.inSampleSize == -1) {
                return Status.IMAGE_SIZE_TOO_SMALL;
            }

            // A sample size of 1 asks for no downscaling, yet the image is still re-encoded, and a
            // failure there still lets the source stand.
            if (options.inSampleSize == 1) {
                try {
                    options.inJustDecodeBounds = false;
                    compressedPath = compressImage(source, options, context, requiredSize, 0);
                    return compressedPath == null ? Status.NO_NEED_COMPRESS : Status.COMPRESSED;
                } catch (IOException ignored) {
                    // just use source path if can't compress
                    return Status.NO_NEED_COMPRESS;
                }
            } else {
                try {
                    options.inJustDecodeBounds = false;
                    compressedPath = compressImage(source, options, context, requiredSize, 0);
                    // With downscaling required, a null path or an IOException is reported as an
                    // error rather than NO_NEED_COMPRESS.
                    return compressedPath == null ? Status.ERROR_IN_COMPRESS_PROCESS : Status.COMPRESSED;
                } catch (IOException ex) {
                    return Status.ERROR_IN_COMPRESS_PROCESS;
                }
            }
        }

        /**
         * Null before any resize, or after one whose compressImage returned null. A resize that
         * ends in an exception leaves the earlier value.
         */
        public String getCompressedPath() {
            return compressedPath;
        }
    }

    public enum Status {
        NO_NEED_COMPRESS,
        COMPRESSED,
        ERROR_IN_COMPRESS_PROCESS,
        IMAGE_SIZE_TOO_SMALL,
        CANT_OPEN_SOURCE_FILE
    }
}
