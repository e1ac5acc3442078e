/*
 * Forwards each BitmapCacheInterface call to the wrapped ImageCache. Lookups and stores go to its
 * memory level. Bitmap requests draw from the pool of bitmaps that the memory level has evicted.
 */
package ru.pelraro.imageloader.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import ru.pelraro.filemanager.BitmapCacheInterface;

/**
 * Lets the file manager keep its drawables in the memory part of an image cache. Entries put here
 * carry no expiry date.
 */
public class CacheAdapter implements BitmapCacheInterface {

    @NonNull
    private final ImageCache cache;

    public CacheAdapter(@NonNull ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public BitmapDrawable getDrawable(Object key) {
        return cache.getFromMemoryCache(key);
    }

    @Override
    public void putDrawable(Object key, BitmapDrawable drawable) {
        // Nothing is stored when the key, the drawable or its bitmap is null. A drawable already
        // cached under the key stays in place.
        cache.addToMemoryCache(key, drawable, null);
    }

    @Override
    public Bitmap getBitmap(BitmapFactory.Options options) {
        // A bitmap returned here is taken out of the pool, so it is handed out only once.
        return cache.findReusableBitmap(options);
    }

    /**
     * The memory cache limit in bytes, which callers share out among the bitmaps they show.
     */
    @Override
    public int getSize() {
        return cache.getMemoryCacheMaxSize();
    }
}
