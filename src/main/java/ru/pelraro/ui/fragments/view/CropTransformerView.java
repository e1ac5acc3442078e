/*
 * Builds on the image transformer by overriding the fit area with a centred square and the base
 * scale with one that covers that square. It then paints a dimmed frame with a circular hole over
 * the picture. Callers turn the picture with rotate and read the chosen part back through getSize
 * and getCropArea, which both use the same square.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

/**
 * Picks the square part of a picture that becomes an avatar. The square stands in the middle of
 * the view with a margin; the picture is moved and zoomed under it and always covers it. The
 * part outside the circle inscribed in the square is dimmed.
 */
public class CropTransformerView extends ImageTransformerView {

    private static final float MARGIN_DP = 16f;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();

    public CropTransformerView(Context context) {
        this(context, null);
    }

    public CropTransformerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropTransformerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        framePaint.setColor(ContextCompat.getColor(context, R.color.color_text_inverse));
    }

    /**
     * Shows a drawable kept over a configuration change, placed as a new one would be.
     */
    public void resumeDrawable(@Nullable Drawable drawable) {
        // Reuses the rotation already held rather than starting again from zero.
        setDrawable(drawable, getDrawableRotation());
    }

    /**
     * Turns the picture further by the given degrees and places it anew under the square.
     */
    public void rotate(int degrees) {
        setDrawableRotation(getDrawableRotation() + degrees);
        resetTransform();
    }

    /**
     * The side of the square, in the view's pixels.
     */
    public float getSize() {
        // The fit area is square, so this is its height as well.
        return getFitArea().width();
    }

    /**
     * The transform from the picture's pixels to a size-by-size square holding the chosen part.
     */
    public Matrix getCropArea() {
        RectF area = getFitArea();
        Matrix matrix = getTransform();
        // Moves the result so the square's top-left becomes 0,0: a picture point drawn at the
        // square's corner, say 48,468, ends up at 0,0.
        matrix.postTranslate(-area.left, -area.top);
        return matrix;
    }

    @Override
    protected RectF getFitArea() {
        float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
        // The smaller side minus 16 dp on each side, never negative. On a 1080x1920 view at
        // density 3 the square is 1080 - 96 = 984 px, with its left edge at 48 and its top at 468.
        float size = Math.max(0, Math.min(getWidth(), getHeight()) - 2 * margin);
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        return new RectF(left, top, left + size, top + size);
    }

    /**
     * The picture covers the square, so it is scaled by the larger of the two ratios.
     */
    @Override
    protected float computeBaseScale(RectF turned) {
        RectF area = getFitArea();
        // A 2000x1000 turned picture over a 984 px square gives ratios 0.492 and 0.984; taking
        // 0.984 makes it 1968x984, which covers the square with width to spare.
        return Math.max(area.width() / turned.width(), area.height() / turned.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no picture there is nothing to crop, so no dimming or frame is drawn.
        if (getDrawable() == null) {
            return;
        }
        RectF area = getFitArea();
        dimPath.reset();
        // The even-odd fill turns the oval into a hole in the full-view rectangle, so only the
        // area outside the circle is dimmed.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addOval(area, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        // A one-dp outline in the inverse text colour marks the edge of the circle.
        canvas.drawOval(area, framePaint);
    }
}
