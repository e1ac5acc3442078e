package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;

/**
 * The base class for displaying bitmaps inside ImageView from ImageWorker
 */
public abstract class BitmapDownloadedCallback {

    /**
     * Held weakly so a pending load does not keep a destroyed view alive; every use must allow
     * null.
     */
    protected final WeakReference<ImageView> viewRef;

    public BitmapDownloadedCallback(ImageView view) {
        viewRef = new WeakReference<>(view);
    }

    public abstract void onBitmapLoaded(BitmapDrawableWrapper bitmap);

    public abstract void onDrawableLoaded(AsyncDrawable drawable);

    /**
     * If need for loading UI while bitmap is loading
     */
    public abstract void showPlaceholder();

    public abstract Bitmap getBitmap();

    @Nullable
    public android.widget.ImageView getView() {
        return viewRef.get();
    }

}
