/*
 * Shows the image loader's results in a weakly referenced ImageView. Loaded async drawables are
 * set directly, and loaded bitmaps pass through a Mapper first. A missing bitmap or a placeholder
 * request falls back to an optional resource id. Each callback does nothing once the view has been
 * garbage collected. The bitmap field is only stored through setBitmap and returned by getBitmap.
 */
package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;

/**
 * The base class for displaying bitmaps inside ImageView from ImageWorker
 */
public class BaseBitmapDownloadedCallback extends BitmapDownloadedCallback {

    public interface Mapper {
        /**
         * Turns a loaded wrapper into the drawable that is actually set on the view.
         */
        Drawable map(BitmapDrawableWrapper bitmap);
    }

    public static class EmptyMapper implements Mapper {
        @Override
        public Drawable map(BitmapDrawableWrapper bitmap) {
            // Returns the wrapper itself, which compiles because BitmapDrawableWrapper is a
            // Drawable.
            return bitmap;
        }
    }

    /**
     * -1 means no placeholder; in that case a null bitmap or a showPlaceholder call leaves the
     * view's current image in place.
     */
    private int placeholderResId = -1;
    private Bitmap bitmap;
    @NonNull
    private Mapper mapper;

    public BaseBitmapDownloadedCallback(ImageView view, @NonNull Mapper mapper) {
        super(view);
        this.mapper = mapper;
    }

    public BaseBitmapDownloadedCallback(ImageView view) {
        this(view, new EmptyMapper());
    }

    @Override
    public void onDrawableLoaded(AsyncDrawable drawable) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onBitmapLoaded(BitmapDrawableWrapper bitmap) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            // Only non-null bitmaps reach the mapper, so a Mapper never receives an empty wrapper.
            if (bitmap.getBitmap() != null) {
                imageView.setImageDrawable(mapper.map(bitmap));
            } else if (placeholderResId != -1) {
                imageView.setImageResource(placeholderResId);
            }
        }
    }

    @Override
    public void showPlaceholder() {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            if (placeholderResId != -1) {
                imageView.setImageResource(placeholderResId);
            }
        }
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Set placeholder image resource id
     *
     * @see ImageView#setImageResource(int)
     */
    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }
}
