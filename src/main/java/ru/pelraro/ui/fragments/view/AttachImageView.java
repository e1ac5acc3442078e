/*
 * Specialises the shared image transformer for gallery pictures: a drawable and its rotation pass
 * straight through to the base class, and restore hands back to resetTransform whatever zoom and
 * move the user applied.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The picture of an attachment in the gallery: shown turned by the rotation it was taken with,
 * zoomable, and restored to its fitted state when the user leaves it.
 */
public class AttachImageView extends ImageTransformerView {

    public AttachImageView(Context context) {
        super(context);
    }

    public AttachImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDrawable(@Nullable Drawable drawable, int rotation) {
        super.setDrawable(drawable, rotation);
    }

    /**
     * Undoes the user's zoom and move.
     */
    public void restore() {
        resetTransform();
    }
}
