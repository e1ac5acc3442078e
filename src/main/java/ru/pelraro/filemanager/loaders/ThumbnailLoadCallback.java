/*
 * Receives a loaded drawable, possibly null, together with the thumbnail it belongs to and its
 * target.
 */
package ru.pelraro.filemanager.loaders;

import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.Nullable;

import ru.pelraro.filemanager.thumbsource.Thumbnail;

public interface ThumbnailLoadCallback<Target> {

    void onThumbnailLoaded(@Nullable BitmapDrawable drawable, Thumbnail thumbnail, Target target);
}
