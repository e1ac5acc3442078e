/*
 * Holds a Bitmap together with an int id, both fixed at construction; the no-argument form holds a
 * null bitmap and id 0.
 */
package ru.pelraro.filemanager.utils;

import android.graphics.Bitmap;

public class BitmapWrapper {
    final Bitmap bitmap;
    final int id;

    public BitmapWrapper(Bitmap bitmap, int id) {
        this.bitmap = bitmap;
        this.id = id;
    }

    public BitmapWrapper() {
        this.bitmap = null;
        this.id = 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
