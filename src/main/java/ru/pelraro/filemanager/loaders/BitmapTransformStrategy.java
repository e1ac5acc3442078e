/*
 * Strategy that turns a loaded bitmap, possibly null, into one for the requested size.
 */
package ru.pelraro.filemanager.loaders;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public interface BitmapTransformStrategy {
    Bitmap transform(@Nullable Bitmap src, final int desiredWidth, final int desiredHeight);
}
