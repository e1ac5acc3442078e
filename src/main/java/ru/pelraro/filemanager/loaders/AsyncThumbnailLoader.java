/*
 * Contract for loading a thumbnail into a view asynchronously, with an optional cache and bitmap
 * transform, and reporting the result through a typed callback.
 */
package ru.pelraro.filemanager.loaders;

import android.view.View;

import androidx.annotation.Nullable;

import ru.pelraro.filemanager.BitmapCacheInterface;
import ru.pelraro.filemanager.thumbsource.Thumbnail;

public interface AsyncThumbnailLoader {

    void setCache(@Nullable BitmapCacheInterface cache);

    void setTransformStrategy(@Nullable BitmapTransformStrategy transformStrategy);

    <Target extends View> void load(Thumbnail thumbnail, Target target, int reqWidth, int reqHeight,
                                    ThumbnailLoadCallback<Target> callback, long memorySizeLimitForBitmap);
}
