/*
 * Crops a bitmap to the required size around its center, without scaling. A too-wide bitmap is cut
 * to the required width at full height; otherwise a too-tall one is cut to the required height.
 * Only one dimension is cropped per call, and null passes through unchanged.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import ru.pelraro.filemanager.loaders.BitmapTransformStrategy;

public class CenterCropTransformStrategy implements BitmapTransformStrategy {
    @Override
    public Bitmap transform(@Nullable Bitmap bitmap, int requiredWidth, int requiredHeight) {
        if (bitmap == null) {
            return bitmap;
        }
        if (bitmap.getWidth() > requiredWidth) {
            // E.g. width 300, required 200: the crop starts at x = 50, takes 200 pixels and keeps
            // the full height.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - requiredWidth) / 2, 0, requiredWidth, bitmap.getHeight());
        } else if (bitmap.getHeight() > requiredHeight) {
            bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - requiredHeight) / 2, bitmap.getWidth(), requiredHeight);
        }
        return bitmap;
    }
}
