/*
 * Callback contract. Holders report display and caching, and canBeReused tells whether the bitmap
 * still lives.
 */
package ru.pelraro.uikit.view;

/**
 * A drawable whose bitmap may be recycled once it is neither shown by a view nor held by a cache.
 */
public interface RecyclingBitmapDrawableInterface {

    void setIsDisplayed(boolean isDisplayed);

    void setIsCached(boolean isCached);

    boolean canBeReused();
}
