/*
 * Stores the thumbnail as the base callback's bitmap and a placeholder resource at construction;
 * on load, a non-null bitmap is shown through showResult and a null one falls back through
 * showPlaceholder. showResult fades from the thumbnail to the new bitmap when shouldAnimate
 * allows, and a subclass can override shouldAnimate to switch straight over.
 */
package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;

/**
 * Shows the thumbnail while loading and cross-fades from it to the result once the bitmap
 * arrives. A failed load shows the photo given as fallback, or the placeholder resource when there
 * is none.
 */
public class TransitionBitmapDownloadedCallback extends BaseBitmapDownloadedCallback {

    private static final int TRANSITION_DURATION_MS = 200;

    @Nullable
    private final Bitmap thumbnail;
    @Nullable
    private final Bitmap photo;
    /**
     * Set on each load; null until then or when the load gave no bitmap.
     */
    @Nullable
    private Bitmap loadedBitmap;

    public TransitionBitmapDownloadedCallback(ImageView imageView, @Nullable Bitmap thumbnail, @Nullable Bitmap photo,
                                              int placeholderResId) {
        super(imageView);
        this.thumbnail = thumbnail;
        this.photo = photo;
        setBitmap(thumbnail);
        setPlaceholderResId(placeholderResId);
    }

    @Override
    public void onBitmapLoaded(BitmapDrawableWrapper bitmap) {
        loadedBitmap = bitmap.getBitmap();
        if (loadedBitmap == null) {
            showPlaceholder();
        } else {
            showResult(getResultBitmap());
        }
    }

    @Override
    public void showPlaceholder() {
        // A fallback photo always takes the place of the placeholder, so the resource shows only
        // without one.
        if (photo != null) {
            showResult(photo);
        } else {
            super.showPlaceholder();
        }
    }

    /**
     * The bitmap shown once loading ends: the loaded one, or the fallback photo before anything
     * has loaded.
     */
    public Bitmap getResultBitmap() {
        // Null when nothing has loaded and no photo was given.
        return loadedBitmap != null ? loadedBitmap : photo;
    }

    /**
     * Whether the change from the thumbnail is cross-faded rather than shown at once.
     */
    protected boolean shouldAnimate() {
        return true;
    }

    private void showResult(@Nullable Bitmap result) {
        ImageView imageView = getView();
        // No view or no bitmap leaves the display as it is.
        if (imageView == null || result == null) {
            return;
        }
        Drawable target = new BitmapDrawable(imageView.getResources(), result);
        // Fading needs a thumbnail to fade from; when the result is the thumbnail itself it is set
        // directly.
        if (shouldAnimate() && thumbnail != null && thumbnail != result) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                    new BitmapDrawable(imageView.getResources(), thumbnail), target });
            // Cross-fading also fades the thumbnail out, so transparent parts of the result do not
            // show it underneath.
            transition.setCrossFadeEnabled(true);
            imageView.setImageDrawable(transition);
            transition.startTransition(TRANSITION_DURATION_MS);
        } else {
            imageView.setImageDrawable(target);
        }
    }
}
