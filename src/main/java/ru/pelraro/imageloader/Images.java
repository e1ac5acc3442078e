/*
 * Estimates the memory a bitmap decode needs from the BitmapFactory.Options bounds and the bytes
 * per pixel of inPreferredConfig, then asks MemoryUtils.hasEnoughMemory whether that much is
 * available.
 */
package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.pelraro.utils.MemoryUtils;

public class Images {
    public static boolean canDecodeFully(final BitmapFactory.Options options) {
        return canDecodeSized(options, options.outHeight, options.outWidth);
    }

    /**
     * Zero or negative values fall back to the decoded size.
     */
    public static boolean canDecodeSized(final BitmapFactory.Options options, final int height, final int width) {
        final int sampledOutHeight = height > 0 ? height : options.outHeight;
        final int sampledOutWidth = width > 0 ? width : options.outWidth;
        // The larger of the source and target pixel counts is used. Example: ARGB_8888, source
        // 2000x1000, target 500x400 gives max(2,000,000, 200,000) * 4 = 8,000,000 bytes.
        final int expectedBitmapSize = getBytesPerPixel(options.inPreferredConfig) * Math.max(options.outWidth * options.outHeight, sampledOutWidth * sampledOutHeight);

        return MemoryUtils.hasEnoughMemory(expectedBitmapSize);
    }

    public static boolean canDecodeWithBuffer(final BitmapFactory.Options options, final int width, final int height) {
        // Counts source and target as held at once. Example: RGB_565, 1000x1000 plus 200x200 gives
        // 2 * 1,040,000 = 2,080,000 bytes.
        final int expectedBitmapSize = getBytesPerPixel(options.inPreferredConfig) * (options.outWidth * options.outHeight + width * height);
        return MemoryUtils.hasEnoughMemory(expectedBitmapSize);
    }

    private static int getBytesPerPixel(final Bitmap.Config inPreferredConfig) {
        switch (inPreferredConfig) {
            case ALPHA_8:
                return 1;
            case ARGB_4444:
                return 2;
            case ARGB_8888:
                return 4;
            case RGB_565:
                return 2;
            default:
                // Any other config counts as zero bytes, so the expected size is zero.
                return 0;
        }
    }
}
