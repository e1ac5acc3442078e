package ru.pelraro.ui.fragments.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

/**
 * The avatar of a mail row, which also acts as the row's checkbox: when checked it turns into an
 * accent circle with a check mark, and while the list is in selection mode an unchecked avatar is
 * highlighted with a ring.
 */
public class HighlightedRoundedImageView extends FramedImageView implements Checkable {

    private static final long CHECK_ANIMATION_DURATION = 200;

    private final Paint checkedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable checkMark;
    private boolean checked;
    private boolean highlighted;
    /**
     * 0 shows the avatar, 1 the checked circle; values between are drawn during the animation.
     */
    private float checkedFraction;
    private ValueAnimator animator;

    public HighlightedRoundedImageView(Context context) {
        this(context, null);
    }

    public HighlightedRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightedRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkedPaint.setColor(ContextCompat.getColor(context, R.color.contrast_primary));
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        highlightPaint.setColor(ContextCompat.getColor(context, R.color.contrast_primary));
        checkMark = ContextCompat.getDrawable(context, R.drawable.ic_check_base);
    }

    public void setHighlighted(boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            invalidate();
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        boolean changed = this.checked != checked;
        this.checked = checked;
        float target = checked ? 1f : 0f;
        if (animate && changed && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(checkedFraction, target);
            animator.setDuration(CHECK_ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    checkedFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            checkedFraction = target;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDrawOver(Canvas canvas, RectF bounds) {
        super.onDrawOver(canvas, bounds);
        if (checkedFraction > 0) {
            // The checked circle grows from the centre.
            float radius = Math.min(bounds.width(), bounds.height()) / 2 * checkedFraction;
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, checkedPaint);
            if (checkMark != null && checkedFraction == 1f) {
                int w = checkMark.getIntrinsicWidth() > 0 ? checkMark.getIntrinsicWidth() : (int) (bounds.width() / 2);
                int h = checkMark.getIntrinsicHeight() > 0 ? checkMark.getIntrinsicHeight() : (int) (bounds.height() / 2);
                int left = (int) (bounds.centerX() - w / 2f);
                int top = (int) (bounds.centerY() - h / 2f);
                checkMark.setBounds(left, top, left + w, top + h);
                checkMark.draw(canvas);
            }
        } else if (highlighted) {
            float inset = highlightPaint.getStrokeWidth() / 2;
            RectF ring = new RectF(bounds);
            ring.inset(inset, inset);
            canvas.drawOval(ring, highlightPaint);
        }
    }
}
