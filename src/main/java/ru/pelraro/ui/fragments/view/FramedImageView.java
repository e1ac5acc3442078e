package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

/**
 * A round avatar with a thin frame around it, so light pictures keep their edge on a light list.
 * The frame is drawn once initFrame has set it up.
 */
public class FramedImageView extends RoundedImageView {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean frameEnabled;

    public FramedImageView(Context context) {
        this(context, null);
    }

    public FramedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FramedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initFrame() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        framePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_border));
        frameEnabled = true;
        invalidate();
    }

    @Override
    protected void onDrawOver(Canvas canvas, RectF bounds) {
        super.onDrawOver(canvas, bounds);
        if (frameEnabled && getDrawable() != null) {
            float inset = framePaint.getStrokeWidth() / 2;
            RectF frame = new RectF(bounds);
            frame.inset(inset, inset);
            if (isRoundedCornersEnabled()) {
                canvas.drawRect(frame, framePaint);
            } else {
                canvas.drawOval(frame, framePaint);
            }
        }
    }
}
