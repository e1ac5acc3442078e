/*
 * Draws the image clipped to the largest circle centred in the view, or unclipped while cropping
 * is turned off; the switch triggers a redraw only when it actually changes.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The icon of an address bubble: an avatar cropped to a circle, or, with cropping off, an icon
 * drawn as it is (the close icon that replaces the avatar).
 */
public class CropImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private boolean cropEnabled = true;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCropEnabled(boolean cropEnabled) {
        if (this.cropEnabled != cropEnabled) {
            this.cropEnabled = cropEnabled;
            invalidate();
        }
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!cropEnabled) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // The smaller side sets the radius so the circle fits: a 40x30 view gets radius 15,
        // centred at 20,15.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving and restoring the canvas keeps the circular clip to the image alone.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
