/*
 * Computes the intrinsic size from the bitmap scaled to the display density, then on each draw
 * places the bitmap into the bounds through gravityCompatApply and draws it either plainly or,
 * with a corner radius, through a clamped shader filling a rounded rectangle. setGravity and
 * bounds changes only mark the placement stale; the next draw recomputes it.
 */
package ru.pelraro.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import androidx.annotation.NonNull;

/**
 * Draws a bitmap with rounded corners. The bitmap is placed into the bounds by gravity, which
 * defaults to FILL; subclasses supply how gravity is applied.
 */
public abstract class RoundedBitmapDrawable extends Drawable {

    /**
     * Filtering smooths scaled bitmaps; dithering reduces banding.
     */
    private static final int DEFAULT_PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;

    final Bitmap bitmap;
    /**
     * Placement of the bitmap inside the bounds, recomputed lazily.
     */
    final Rect dstRect = new Rect();
    private final RectF dstRectF = new RectF();
    private final Paint paint = new Paint(DEFAULT_PAINT_FLAGS);
    private final BitmapShader bitmapShader;
    /**
     * Maps bitmap pixels onto the destination rectangle for the shader path.
     */
    private final android.graphics.Matrix shaderMatrix = new android.graphics.Matrix();

    /**
     * Left at the default density when no Resources are given.
     */
    private int targetDensity = DisplayMetrics.DENSITY_DEFAULT;
    private int gravity = Gravity.FILL;
    private float cornerRadius;
    /**
     * Starts true so the first draw computes the placement.
     */
    private boolean applyGravity = true;
    private int bitmapWidth;
    private int bitmapHeight;

    RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        if (res != null) {
            targetDensity = res.getDisplayMetrics().densityDpi;
        }
        this.bitmap = bitmap;
        if (bitmap != null) {
            computeBitmapSize();
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        } else {
            // Without a bitmap nothing is drawn and the size is unknown.
            bitmapWidth = bitmapHeight = -1;
            bitmapShader = null;
        }
    }

    @NonNull
    public final Paint getPaint() {
        return paint;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    private void computeBitmapSize() {
        // Scales by the ratio of target to bitmap density, e.g. a 100-pixel bitmap of 160 dpi on a
        // 320 dpi display is 200 wide.
        bitmapWidth = bitmap.getScaledWidth(targetDensity);
        bitmapHeight = bitmap.getScaledHeight(targetDensity);
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            // Only a real change marks the placement stale and redraws.
            applyGravity = true;
            invalidateSelf();
        }
    }

    public void setAntiAlias(boolean aa) {
        paint.setAntiAlias(aa);
        invalidateSelf();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * A positive radius turns on anti-aliasing so the rounded edge is smooth.
     */
    public void setCornerRadius(float cornerRadius) {
        // An unchanged radius returns early, so anti-aliasing set through setAntiAlias is kept.
        if (this.cornerRadius == cornerRadius) {
            return;
        }
        paint.setAntiAlias(cornerRadius > 0.05f);
        // Radii up to 0.05 count as square: the shader is removed and draw uses plain drawBitmap,
        // e.g. 0.03 gives square corners.
        paint.setShader(cornerRadius > 0.05f ? bitmapShader : null);
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    void gravityCompatApply(int gravity, int bitmapWidth, int bitmapHeight, Rect bounds, Rect outRect) {
        // Base placement is not implemented; subclasses must override it, because the first draw
        // of a non-null bitmap calls it.
        throw new UnsupportedOperationException();
    }

    /**
     * Recomputes the destination rectangle from gravity and bounds when they changed.
     */
    void updateDstRect() {
        if (applyGravity) {
            gravityCompatApply(gravity, bitmapWidth, bitmapHeight, getBounds(), dstRect);
            dstRectF.set(dstRect);
            if (bitmapShader != null) {
                shaderMatrix.setTranslate(dstRectF.left, dstRectF.top);
                // The shader scale uses raw pixel sizes, e.g. a 200x100 bitmap into a 100x50 rect
                // scales by 0.5 both ways after moving to the rect's corner.
                shaderMatrix.preScale(dstRectF.width() / bitmap.getWidth(), dstRectF.height() / bitmap.getHeight());
                bitmapShader.setLocalMatrix(shaderMatrix);
            }
            // Cleared so later draws reuse the placement until gravity or bounds change.
            applyGravity = false;
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateDstRect();
        // No shader means square corners: the bitmap is stretched into dstRect.
        if (paint.getShader() == null) {
            canvas.drawBitmap(bitmap, null, dstRect, paint);
        } else {
            // The clamped shader paints the bitmap inside the rounded rectangle.
            canvas.drawRoundRect(dstRectF, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        applyGravity = true;
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != paint.getAlpha()) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        return paint.getColorFilter();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 without a bitmap, which Drawable treats as having no intrinsic width.
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    /**
     * Opaque only for a FILL-gravity bitmap without alpha, square corners and full paint alpha.
     */
    @Override
    public int getOpacity() {
        if (gravity != Gravity.FILL || bitmap == null || bitmap.hasAlpha() || paint.getAlpha() < 255
                || cornerRadius > 0.05f) {
            return PixelFormat.TRANSLUCENT;
        }
        return PixelFormat.OPAQUE;
    }
}
