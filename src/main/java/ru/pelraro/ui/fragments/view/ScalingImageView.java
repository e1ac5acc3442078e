/*
 * An image view that, once scaling is enabled and the scale type is MATRIX, builds its own image
 * matrix: rotate the picture by the set orientation, scale it to cover the padded content area,
 * and centre it. updateMatrix is rerun whenever one of its inputs changes (drawable, scale type,
 * size, orientation, enabling) and quietly does nothing until all are usable, so calls may come in
 * any order. The stored image size is only kept for callers and takes no part in the matrix.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * A gallery thumbnail. With scaling enabled and the MATRIX scale type, the picture is turned by
 * its orientation and scaled to fill the view, cropping what sticks out (like centerCrop for a
 * turned picture). The image size given ahead lets the thumbnail keep its place before the
 * picture is loaded.
 */
public class ScalingImageView extends AppCompatImageView {

    /**
     * Only ever set to true.
     */
    private boolean scalingEnabled;
    private int imageRotation;
    @Nullable
    private Point imageSize;

    public ScalingImageView(Context context) {
        this(context, null);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableScaling() {
        scalingEnabled = true;
        updateMatrix();
    }

    public void setImageOrientation(int degrees) {
        // Normalises to 0..359, also for negative input: -90 gives 270 and 450 gives 90.
        imageRotation = ((degrees % 360) + 360) % 360;
        updateMatrix();
    }

    public int getImageRotation() {
        return imageRotation;
    }

    /**
     * Only stored; no matrix update or relayout follows.
     */
    public void setImageSize(@Nullable Point imageSize) {
        this.imageSize = imageSize;
    }

    @Nullable
    public Point getImageSize() {
        return imageSize;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Skipped before layout, without a drawable, or when another scale type is in use, so the
        // view then draws as a plain ImageView.
        if (!scalingEnabled || getScaleType() != ScaleType.MATRIX || drawable == null
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size (such as a plain colour) have no shape to fit.
        if (width <= 0 || height <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // Turned about its centre, the picture's bounds are those of the turned rectangle.
        matrix.postRotate(imageRotation, width / 2f, height / 2f);
        RectF turned = new RectF(0, 0, width, height);
        // mapRect gives the turned bounds: a 400x300 picture turned 90 degrees about (200, 150)
        // spans (50, -50) to (350, 350), that is 300x400.
        matrix.mapRect(turned);
        // The larger ratio covers the view: a 600x600 content area and the 300x400 turned picture
        // give max(2.0, 1.5) = 2.0.
        float scale = Math.max(viewWidth / turned.width(), viewHeight / turned.height());
        // The turned bounds are moved to the origin before scaling; each post step applies after
        // the ones before, so scaling first would also scale this offset.
        matrix.postTranslate(-turned.left, -turned.top);
        matrix.postScale(scale, scale);
        // Centres the scaled picture: in the example it is 600x800, so y shifts by (600 - 800) / 2
        // = -100 and 100 px are cropped at top and bottom.
        matrix.postTranslate((viewWidth - turned.width() * scale) / 2f, (viewHeight - turned.height() * scale) / 2f);
        setImageMatrix(matrix);
    }
}
