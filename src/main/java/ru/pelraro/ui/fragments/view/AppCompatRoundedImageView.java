/*
 * Clips the drawn image to a path rebuilt from the view's size on every draw: an oval by default,
 * a rounded rectangle once a positive radius is set, and no clip at radius 0.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to a circle until setCornerRadius gives it corners of a fixed radius; a radius
 * of 0 shows it unclipped.
 */
public class AppCompatRoundedImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Negative while the image is a circle.
     */
    private float cornerRadius = -1;

    public AppCompatRoundedImageView(Context context) {
        this(context, null);
    }

    public AppCompatRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCompatRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float cornerRadius) {
        // Any negative value goes back to the oval; there is no change check, so every call
        // redraws.
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius 0 builds no path at all and draws exactly as the plain image view would.
        if (cornerRadius == 0) {
            super.onDraw(canvas);
            return;
        }
        // The path is rebuilt from the current size on every draw, so a resized view is clipped to
        // its new bounds.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (cornerRadius < 0) {
            // The oval fills the bounds, so a view that is not square gets an ellipse rather than
            // a circle.
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Saving and restoring the canvas limits the clip to the image, so whatever is drawn after
        // it is not cut.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
