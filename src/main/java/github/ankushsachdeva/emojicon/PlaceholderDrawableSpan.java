/*
 * A ReplacementSpan that reserves layout space for a drawable and paints it. getSize takes the
 * width from the bounds' right edge and lifts the ascent by the bounds' bottom, so the line grows
 * tall enough. draw shifts the canvas so the drawable's bottom sits on the line's bottom. The
 * drawable comes from getDrawable and is cached in a weak reference, so subclasses supply it by
 * overriding that method.
 */
package github.ankushsachdeva.emojicon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ReplacementSpan;

import java.lang.ref.WeakReference;

/**
 * Span that reserves room in the text layout for the drawable returned by {@link #getDrawable()}.
 * The drawable <b>must</b> have its bounds set.
 */
public class PlaceholderDrawableSpan extends ReplacementSpan {
    private Drawable drawable;
    private WeakReference<Drawable> drawableRef;
    /**
     * Controls vertical placement in draw. The no-argument constructor sets ALIGN_BOTTOM.
     */
    protected final int alignment;

    public PlaceholderDrawableSpan() {
        alignment = DynamicDrawableSpan.ALIGN_BOTTOM;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable drawable = resolveDrawable();
        Rect bounds = drawable.getBounds();
        // fm is null when only the width is needed. For bounds 0,0,48,40 this sets ascent and top
        // to -40, descent and bottom to 0, and returns a width of 48.
        if (fm != null) {
            fm.ascent = -bounds.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = resolveDrawable();
        canvas.save();
        // Puts the drawable's bottom on the line's bottom. For a line bottom of 100 and a bounds
        // bottom of 40, drawing starts at y 60. Baseline alignment also lifts it by the font
        // descent.
        int transY = bottom - drawable.getBounds().bottom;
        if (alignment == DynamicDrawableSpan.ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * If the weakly held drawable was collected, getDrawable is called again and its result is
     * cached anew.
     */
    private Drawable resolveDrawable() {
        Drawable drawable = drawableRef == null ? null : drawableRef.get();
        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }
}
