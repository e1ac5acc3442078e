/*
 * Supplies, for images and for videos, the icon and the background shown when a thumbnail fails.
 */
package ru.pelraro.filemanager;

import android.graphics.drawable.Drawable;

/**
 * Drawables shown in place of a thumbnail that could not be made, for images and videos.
 */
public interface BrokenResourceProvider {

    Drawable getImageDrawable();

    Drawable getImageBackground();

    Drawable getVideoDrawable();

    Drawable getVideoBackground();
}
