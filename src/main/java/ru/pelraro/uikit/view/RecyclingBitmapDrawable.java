/*
 * Reference-counted BitmapDrawable. Views report display changes through setIsDisplayed and caches
 * through setIsCached, and each change ends in checkState. The bitmap is recycled once both counts
 * are zero or less, it has been shown at least once, and it is still live. Counter updates lock on
 * the drawable, and checkState is synchronized on the same object.
 */
package ru.pelraro.uikit.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * BitmapDrawable that counts the views showing it and whether a memory cache holds it; when both
 * are gone its bitmap is recycled.
 */
@LogConfig(logLevel = Level.D, logTag = "RecyclingBitmapDrawable")
public class RecyclingBitmapDrawable extends BitmapDrawable implements RecyclingBitmapDrawableInterface {

    private static final Log LOG = Log.getLog(RecyclingBitmapDrawable.class);

    private int displayRefCount = 0;
    private int cacheRefCount = 0;
    /**
     * Set on first display and never cleared, so from then on both counts reaching zero frees the
     * bitmap.
     */
    private boolean hasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Called by a view when it starts (true) or stops (false) showing this drawable.
     */
    @Override
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                displayRefCount--;
            }
        }
        // checkState runs outside the block above but takes the same lock itself.
        checkState();
    }

    /**
     * Called by a memory cache when it adds (true) or drops (false) this drawable.
     */
    @Override
    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        checkState();
    }

    /**
     * Whether the bitmap is still usable, i.e. has not been recycled.
     */
    @Override
    public synchronized boolean canBeReused() {
        Bitmap bitmap = getBitmap();
        // After recycle this returns false, which also keeps checkState from recycling twice.
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * A drawable that was never shown is kept even without references, so a freshly decoded
     * bitmap survives until its first view takes it.
     */
    private synchronized void checkState() {
        // For example, shown by one view and held by a cache gives counts 1 and 1. The cache
        // dropping it leaves 0 and 1, so it is kept. The view releasing it leaves 0 and 0, and the
        // bitmap is recycled.
        if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed && canBeReused()) {
            LOG.d("No longer being used or cached so recycling. " + toString());
            getBitmap().recycle();
        }
    }
}
