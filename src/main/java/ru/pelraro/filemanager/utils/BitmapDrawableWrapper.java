/*
 * Pairs a RecyclingBitmapDrawable with an int index that is fixed at construction and read back
 * through getIndex.
 */
package ru.pelraro.filemanager.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import ru.pelraro.uikit.view.RecyclingBitmapDrawable;

public class BitmapDrawableWrapper extends RecyclingBitmapDrawable {
    final int index;

    public BitmapDrawableWrapper(Resources resources, Bitmap bitmap, int index) {
        super(resources, bitmap);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
