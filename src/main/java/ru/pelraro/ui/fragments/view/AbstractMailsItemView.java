/*
 * Gives a row container a one-line divider painted over its children along the top or bottom edge,
 * or no divider at all; the edge is chosen through setDividerAlignment. Colour and thickness are
 * fixed when the view is built, from the context's resources and the display density.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

/**
 * The body of a mail-list row: draws the thin divider that separates rows, at its bottom edge by
 * default, at its top where the row stands first in a group.
 */
public abstract class AbstractMailsItemView extends LinearLayout {

    private final Paint dividerPaint = new Paint();
    private DividerAlignment dividerAlignment = DividerAlignment.BOTTOM;

    public AbstractMailsItemView(Context context) {
        this(context, null);
    }

    public AbstractMailsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractMailsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.color_divider));
        // Half a density-independent pixel, but never under one pixel: at density 3 the line is
        // 1.5 px wide, at density 1 it is 1 px.
        dividerPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density / 2));
        setWillNotDraw(false);
    }

    public void setDividerAlignment(DividerAlignment dividerAlignment) {
        // Only a real change triggers a redraw.
        if (this.dividerAlignment != dividerAlignment) {
            this.dividerAlignment = dividerAlignment;
            invalidate();
        }
    }

    public DividerAlignment getDividerAlignment() {
        return dividerAlignment;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The divider is drawn after the children, so it lies over anything they paint at the
        // edge.
        super.dispatchDraw(canvas);
        // Offsetting by half the stroke keeps the whole line inside the view: a 1.5 px stroke is
        // centred 0.75 px in from the edge, where a line on the edge itself would be half cut off.
        float half = dividerPaint.getStrokeWidth() / 2;
        switch (dividerAlignment) {
            case TOP:
                canvas.drawLine(0, half, getWidth(), half, dividerPaint);
                break;
            case BOTTOM:
                canvas.drawLine(0, getHeight() - half, getWidth(), getHeight() - half, dividerPaint);
                break;
            case NONE:
            default:
                break;
        }
    }

    public enum DividerAlignment {
        TOP, BOTTOM, NONE
    }
}
