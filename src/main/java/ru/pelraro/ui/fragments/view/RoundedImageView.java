/*
 * An image view that clips its drawn image to a shape built on every onDraw from the padded
 * content area: an oval by default, or a rounded rectangle once enableRoundedCorners is called.
 * The clip is undone before onDrawOver runs, so subclass overlays are drawn unclipped over the
 * shaped image.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to a circle, as avatars are shown; enableRoundedCorners switches to a rectangle
 * with rounded corners (ad icons).
 */
public class RoundedImageView extends AppCompatImageView {

    /**
     * The corner radius of the rounded-corners mode, in dp.
     */
    private static final float CORNER_RADIUS_DP = 4f;

    /**
     * Reused on every frame, so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Only ever set to true; nothing switches the view back to the oval.
     */
    private boolean roundedCorners;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Redraws only on the first call; later calls change nothing.
     */
    public void enableRoundedCorners() {
        if (!roundedCorners) {
            roundedCorners = true;
            invalidate();
        }
    }

    public boolean isRoundedCornersEnabled() {
        return roundedCorners;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on every draw, so size and padding changes need no extra hook.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        if (roundedCorners) {
            // Converts dp to pixels, e.g. density 2.0 gives an 8 px radius.
            float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        } else {
            // A non-square content area gives an ellipse; the image is a circle only when the
            // content area is square.
            clipPath.addOval(bounds, Path.Direction.CW);
        }
        // The clip is saved and restored so it ends with the image and does not limit onDrawOver
        // or later drawing.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
        // Runs after the restore, so overlays may reach outside the clip shape.
        onDrawOver(canvas, bounds);
    }

    /**
     * Draws over the clipped image; subclasses add frames and marks here.
     */
    protected void onDrawOver(Canvas canvas, RectF bounds) {
    }
}
