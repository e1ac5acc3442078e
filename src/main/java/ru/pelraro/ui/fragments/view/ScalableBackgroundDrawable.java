/*
 * A BitmapDrawable that draws its bitmap scaled to cover its bounds and centred, cropping the
 * overflow. The matrix is rebuilt on every draw from the current bounds. The intrinsic size
 * reported to layouts comes from scaleTo when it was called, and from the bitmap otherwise.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

/**
 * A background picture that covers whatever area it is drawn in, cropping the overflow equally on
 * both sides (like centerCrop). scaleTo gives it the size it reports, so views sized by their
 * background get the header or screen size rather than the bitmap's.
 */
public class ScalableBackgroundDrawable extends BitmapDrawable {

    private final Matrix matrix = new Matrix();
    /**
     * Its own paint with bitmap filtering; draw copies alpha and colour filter into it from the
     * inherited paint.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means scaleTo was not called, so the intrinsic getters fall back to the bitmap's size.
     */
    private int width = -1;
    private int height = -1;

    private ScalableBackgroundDrawable(Context context, Bitmap bitmap) {
        super(context.getResources(), bitmap);
    }

    public static ScalableBackgroundDrawable create(Context context, Bitmap bitmap) {
        return new ScalableBackgroundDrawable(context, bitmap);
    }

    /**
     * Height comes first, then width; swapping the arguments swaps the reported size.
     */
    public ScalableBackgroundDrawable scaleTo(int height, int width) {
        this.height = height;
        this.width = width;
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return width >= 0 ? width : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return height >= 0 ? height : super.getIntrinsicHeight();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Bitmap bitmap = getBitmap();
        Rect bounds = getBounds();
        // Nothing is drawn without a bitmap, with a recycled one (drawing it would fail), or into
        // empty bounds.
        if (bitmap == null || bitmap.isRecycled() || bounds.isEmpty()) {
            return;
        }
        // The larger ratio makes the bitmap cover both sides: bounds 1080x300 and bitmap 540x540
        // give max(2.0, 0.56) = 2.0, so the bitmap is drawn 1080x1080.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap: in the example above the y offset is (300 - 1080) / 2 = -390,
        // so 390 px are cropped at top and bottom.
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        int saveCount = canvas.save();
        // Keeps the overflow from spilling outside the bounds.
        canvas.clipRect(bounds);
        // Copied on every draw so setAlpha and setColorFilter, which act on the inherited paint,
        // still take effect.
        paint.setAlpha(getPaint().getAlpha());
        paint.setColorFilter(getPaint().getColorFilter());
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restoreToCount(saveCount);
    }
}
