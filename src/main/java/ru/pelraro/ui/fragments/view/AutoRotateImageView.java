/*
 * Turns a thumbnail by a stored rotation through an image matrix that is reapplied whenever the
 * drawable or the rotation changes. An unrotated picture, or a missing one, uses the scale type
 * from the layout. resetState clears the rotation and brings that scale type back.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a thumbnail turned by the rotation its picture was taken with (0, 90, 180 or 270
 * degrees). A rotated picture is drawn through an image matrix that turns it and moves it back
 * into view; its translation gives the turned picture's width and height.
 */
public class AutoRotateImageView extends AppCompatImageView {

    private final ScaleType initialScaleType;
    private int autoRotation;

    public AutoRotateImageView(Context context) {
        this(context, null);
    }

    public AutoRotateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoRotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once, before anything can switch the view to MATRIX, so applyRotation and
        // resetState can return to the layout's choice.
        initialScaleType = getScaleType();
    }

    public int getAutoRotation() {
        return autoRotation;
    }

    /**
     * Takes effect with the next drawable set, and at once for the current one.
     */
    public void setAutoRotation(int degrees) {
        // Folds any angle into 0..359, negatives included: -90 gives ((-90 % 360) + 360) % 360 =
        // 270, and 450 gives 90.
        autoRotation = ((degrees % 360) + 360) % 360;
        applyRotation();
    }

    /**
     * Back to an unrotated picture with the scale type of the layout.
     */
    public void resetState() {
        autoRotation = 0;
        // Restoring the scale type is enough to stop the old rotation matrix from being used.
        setScaleType(initialScaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new drawable gets a matrix built from its own intrinsic size.
        applyRotation();
    }

    private void applyRotation() {
        Drawable drawable = getDrawable();
        if (autoRotation == 0 || drawable == null) {
            // The scale type of the layout is not known yet while the constructor runs.
            if (getScaleType() == ScaleType.MATRIX && initialScaleType != null) {
                setScaleType(initialScaleType);
            }
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Matrix matrix = new Matrix();
        // Rotating about the origin moves the picture out of view, and the translation brings its
        // corner back to 0,0. A 200x100 picture turned by 90 degrees lands at x -100..0 and y
        // 0..200, and moving it by its height, 100, puts it at x 0..100.
        matrix.postRotate(autoRotation);
        switch (autoRotation) {
            case 90:
                matrix.postTranslate(height, 0);
                break;
            case 180:
                matrix.postTranslate(width, height);
                break;
            case 270:
                matrix.postTranslate(0, width);
                break;
            default:
                break;
        }
        // The image matrix only takes effect in MATRIX scale type, which also means the picture is
        // drawn at its own size rather than fitted to the view.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
