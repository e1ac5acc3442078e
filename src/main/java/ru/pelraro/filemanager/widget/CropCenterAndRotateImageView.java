/*
 * Keeps a rotation in degrees and rebuilds the image matrix whenever the drawable, the view's
 * frame or the orientation changes, so the turned image always covers the content area. The matrix
 * is built only in the MATRIX scale type that init sets; under any other type it is left
 * untouched.
 */
package ru.pelraro.filemanager.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for thumbnails: in the MATRIX scale type the image is turned by its orientation and
 * then scaled and cropped to fill the view around its centre.
 */
public class CropCenterAndRotateImageView extends AppCompatImageView {

    /**
     * Reset to 0 by init, so a reused view does not keep the previous image's turn.
     */
    private int orientation;

    public CropCenterAndRotateImageView(Context context) {
        super(context);
    }

    public CropCenterAndRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropCenterAndRotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resets the view for a new image: no rotation and the matrix scale type.
     */
    public void init() {
        orientation = 0;
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Like init, and keeps the drawing inside the padding, for thumbnails laid out in tiles.
     */
    public void prepareForThumbnails() {
        init();
        setCropToPadding(true);
    }

    /**
     * @param orientation clockwise rotation of the image in degrees, such as 90
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        updateMatrix();
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable brings new intrinsic sizes, so the matrix is rebuilt.
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // The content size changes with the frame, so the scale is recomputed.
        updateMatrix();
        return changed;
    }

    /**
     * For example a 400x300 image with orientation 90 counts as 300x400; in a 100x100 view it is
     * scaled by 1/3 and its middle part is shown.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getScaleType() != ScaleType.MATRIX) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Before layout, or for a drawable without an intrinsic size, there is nothing to fit, and
        // a zero side would divide by zero below.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        boolean swapSides = orientation % 180 != 0;
        int rotatedWidth = swapSides ? drawableHeight : drawableWidth;
        int rotatedHeight = swapSides ? drawableWidth : drawableHeight;
        // The larger ratio fills both sides and crops the overflow; a 200x100 image at orientation
        // 0 in a 100x100 area gets max(0.5, 1.0) = 1.0, so 50 pixels are cut off on each side.
        float scale = Math.max((float) viewWidth / rotatedWidth, (float) viewHeight / rotatedHeight);

        Matrix matrix = new Matrix();
        // Order matters: centre the image on the origin, rotate around it, scale, then move the
        // centre to the middle of the content area.
        matrix.postTranslate(-drawableWidth / 2f, -drawableHeight / 2f);
        matrix.postRotate(orientation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        setImageMatrix(matrix);
    }
}
