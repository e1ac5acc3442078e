/*
 * Draws a bitmap clipped to a rounded rectangle inset by a margin. The paint carries a
 * BitmapShader, so drawRoundRect fills the shape with the bitmap's pixels. The shader's local
 * matrix, set through setMatrix, decides how the bitmap maps into that rectangle, and
 * onBoundsChange recomputes the rectangle. Depending on the constructor, it can wrap an
 * AsyncDrawable to expose its worker task, or a RecyclingBitmapDrawable to forward its displayed
 * and cached flags. Copies made through the constant state are plain instances with no wrapped
 * drawable.
 */
package ru.pelraro.imageloader;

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

import ru.pelraro.uikit.view.RecyclingBitmapDrawable;
import ru.pelraro.uikit.view.RecyclingBitmapDrawableInterface;

/** Drawable to fill desired form with Bitmap. */
public class RoundDrawable extends Drawable implements AsyncDrawableInterface, RecyclingBitmapDrawableInterface {
    private static final boolean USE_VIGNETTE = false;
    /**
     * At most one of the two wrapped drawables is non-null, chosen by the public constructor that
     * was used.
     */
    private final AsyncDrawable mWrappedAsyncDrawable;
    private final RecyclingBitmapDrawable mWrappedRecycleDrawable;

    /**
     * The drawing area: the current bounds shrunk by mMargin on every side.
     */
    private final RectF mRect = new RectF();
    private final BitmapShader mBitmapShader;
    private final Paint mPaint;
    private final Bitmap mBitmap;
    /**
     * A copy of the last matrix given to setMatrix, returned by getMatrix; starts as identity.
     */
    private final Matrix mMatrix = new Matrix();
    private final RoundDrawableConstantState mConstantState;
    /**
     * Intrinsic size is fixed from the bitmap at construction.
     */
    private final int mWidth, mHeight;
    private float mCornerRadius;
    private int mMargin;

    private RoundDrawable(Bitmap bitmap, float cornerRadius, int margin, AsyncDrawable asyncDrawable, RecyclingBitmapDrawable recycleDrawable) {
        mCornerRadius = cornerRadius;
        // CLAMP stretches edge pixels when the rectangle extends past the mapped bitmap.
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmap = bitmap;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setShader(mBitmapShader);
        mMargin = margin;
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mWrappedAsyncDrawable = asyncDrawable;
        mWrappedRecycleDrawable = recycleDrawable;
        mConstantState = new RoundDrawableConstantState();
    }

    public RoundDrawable(Bitmap bitmap, float cornerRadius, int margin){
        this(bitmap, cornerRadius, margin, null, null);
    }

    public RoundDrawable(RecyclingBitmapDrawable recycleDrawable, float cornerRadius, int margin) {
        this(recycleDrawable.getBitmap(), cornerRadius, margin, null, recycleDrawable);
    }

    public RoundDrawable(AsyncDrawable asyncDrawable, float cornerRadius, int margin) {
        this(asyncDrawable.getBitmap(), cornerRadius, margin, asyncDrawable, null);
    }

    @Override
    public ImageWorker.BitmapWorkerTask getBitmapWorkerTask() {
        return mWrappedAsyncDrawable == null ? null : mWrappedAsyncDrawable.getBitmapWorkerTask();
    }


    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // For example, bounds 0,0,100,100 with margin 4 give a drawing rect of 4,4,96,96.
        mRect.set(bounds.left + mMargin, bounds.top + mMargin, bounds.right - mMargin, bounds.bottom - mMargin);

    }

    @Override
    public void draw(Canvas canvas) {
        // The same radius is used for both the x and y corner curves.
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
    }

    public void setMatrix(Matrix matrix) {
        mMatrix.set(matrix);
        mBitmapShader.setLocalMatrix(matrix);
    }

    public Matrix getMatrix() {
        return mMatrix;
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners and the margin stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        // invalidateSelf triggers a redraw with the new radius; setMargin does not, and mRect
        // keeps the old inset until the next onBoundsChange.
        this.invalidateSelf();
    }

    public int getMargin() {
        return mMargin;
    }
    public void setMargin(int margin) {
        mMargin = margin;
    }

    @Override
    public void setIsDisplayed(boolean isDisplayed) {
        // Forwarded only when wrapping a RecyclingBitmapDrawable; otherwise the flag is dropped.
        if (mWrappedRecycleDrawable != null) {
            mWrappedRecycleDrawable.setIsDisplayed(isDisplayed);
        }
    }

    @Override
    public void setIsCached(boolean isCached) {
        if (mWrappedRecycleDrawable != null) {
            mWrappedRecycleDrawable.setIsCached(isCached);
        }
    }

    @Override
    public boolean canBeReused() {
        if (mWrappedRecycleDrawable != null) {
            mWrappedRecycleDrawable.canBeReused();
        }
        return false;
    }

    public RectF getRect() {
        return mRect;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public ConstantState getConstantState() {
        // The same constant-state instance is returned on every call.
        return mConstantState;
    }




    private class RoundDrawableConstantState extends ConstantState {
        @Override
        public Drawable newDrawable() {
            // The copy shares mBitmap and takes the current radius and margin, but it has no
            // wrapped drawable and an identity matrix.
            return new RoundDrawable(mBitmap, getCornerRadius(), mMargin);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
