/*
 * A drawable that stretches its bitmap to fill the bounds through a bitmap shader and draws it as
 * a rectangle or rounded rectangle. onBoundsChange maps the bitmap onto the bounds and keeps them
 * in rect; draw then only fills rect, scaling the radius along each axis by the same stretch.
 */
package ru.pelraro.ui.fragments.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * A bitmap stretched to the drawable's bounds with rounded corners. The radius is given in the
 * bitmap's pixels and scales with it, so half the bitmap's width makes a square bitmap a circle at
 * any size, and 0 draws plain corners.
 */
public class ScalableRoundDrawable extends Drawable {

    private final Bitmap bitmap;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF rect = new RectF();

    public ScalableRoundDrawable(Bitmap bitmap, float radius) {
        this.bitmap = bitmap;
        this.radius = radius;
        // CLAMP repeats edge pixels, which only shows if the drawn shape ever passes the mapped
        // bitmap.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // Stretches, not crops: width and height scale independently, so the aspect ratio follows
        // the bounds. Example: bitmap 100x100 in bounds 200x100 at (10, 10) gives scale 2.0 by
        // 1.0, then a shift by (10, 10).
        shaderMatrix.setScale(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        shaderMatrix.postTranslate(bounds.left, bounds.top);
        paint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // rect is set only in onBoundsChange, so nothing is drawn before bounds are given.
        if (rect.isEmpty()) {
            return;
        }
        float scaleX = rect.width() / bitmap.getWidth();
        float scaleY = rect.height() / bitmap.getHeight();
        if (radius <= 0) {
            canvas.drawRect(rect, paint);
        } else {
            // Scaling the radius per axis keeps the corners in step with the stretch: radius 50 on
            // a 100x100 bitmap in 200x100 bounds gives corner radii 100 by 50, which makes the
            // whole shape an ellipse.
            canvas.drawRoundRect(rect, radius * scaleX, radius * scaleY, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, since rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
