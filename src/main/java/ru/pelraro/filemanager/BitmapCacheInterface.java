/*
 * A cache that holds decoded thumbnails as drawables under any key. It can also hand back a bitmap
 * no longer in use, so a new image can be decoded into it.
 */
package ru.pelraro.filemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Memory cache the browsers keep their thumbnails in.
 */
public interface BitmapCacheInterface {

    /**
     * Returns the drawable stored under the key.
     */
    BitmapDrawable getDrawable(Object key);

    void putDrawable(Object key, BitmapDrawable drawable);

    /**
     * A bitmap no longer in use that an image of the given options can be decoded into, or null.
     */
    Bitmap getBitmap(BitmapFactory.Options options);

    /**
     * Size limit of the cache in bytes.
     */
    int getSize();
}
