/*
 * Tracks display references only after init(). From then on, setImageDrawable reports the new
 * drawable as shown and the previous one as no longer shown. Leaving the window sets a null
 * drawable so the last one is released. LayerDrawables are walked layer by layer, so recycling
 * drawables inside them are counted too.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that tells recycling drawables when it starts and stops showing them, so their
 * bitmaps are freed once no view and no cache holds them. Tracking starts with init().
 */
public class RecyclingImageView extends AppCompatImageView {

    /**
     * False until init. Before that, drawable swaps report nothing and counts stay untouched.
     */
    private boolean tracking;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts counting the drawables this view shows; the drawable already set counts as shown.
     */
    public void init() {
        if (!tracking) {
            tracking = true;
            notifyDrawable(getDrawable(), true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // the drawable is released when the view leaves the window
        if (tracking) {
            // Clearing through the override sends setIsDisplayed(false) to the current drawable.
            // The view comes back to a window empty.
            setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable previousDrawable = getDrawable();
        super.setImageDrawable(drawable);
        // Setting the same drawable again sends nothing, keeping counts balanced. The new one is
        // counted before the old is released, so a bitmap present in both, such as inside a
        // LayerDrawable wrapping the old drawable, never drops to zero in between.
        if (tracking && previousDrawable != drawable) {
            notifyDrawable(drawable, true);
            notifyDrawable(previousDrawable, false);
        }
    }

    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        if (drawable instanceof RecyclingBitmapDrawableInterface) {
            ((RecyclingBitmapDrawableInterface) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            // Recursion handles nested layers; other drawable kinds are ignored.
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
}
