/*
 * Draws the three-line drawer icon on a 24-unit grid scaled to its bounds and, while the stored
 * count is above zero, a pill-shaped badge with that count at the top right corner. setCount
 * redraws only when the number changes. Alpha reaches every paint, a colour filter only the lines.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

/**
 * The navigation icon of the mail list: the three lines of the drawer button and, while there
 * are unread mails, their number in a badge at its upper right. Numbers above 99 show as "99+".
 */
public class CounterDrawable extends Drawable {

    /**
     * The design grid: line positions are measured in 24ths of the bounds width.
     */
    private static final int SIZE_DP = 24;
    private static final long MAX_SHOWN = 99;

    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final RectF badge = new RectF();
    /**
     * Zero or less hides the badge.
     */
    private long count;

    public CounterDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(ContextCompat.getColor(context, R.color.action_bar_text));
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        badgePaint.setColor(ContextCompat.getColor(context, R.color.color_notify));
        textPaint.setColor(ContextCompat.getColor(context, R.color.color_text_inverse));
        textPaint.setTextSize(9 * density);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(long count) {
        if (this.count != count) {
            this.count = count;
            invalidateSelf();
        }
    }

    public long getCount() {
        return count;
    }

    String getCountText() {
        // 100 shows as "99+" and 99 as "99"; negative numbers would print as they are, but draw
        // only shows the badge when count > 0.
        return count > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(count);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // The bounds width sets both axes. For 72 px bounds one unit is 3 px, so the lines run
        // from x 9 to 63 at y 18, 36 and 54.
        float unit = bounds.width() / (float) SIZE_DP;
        float left = bounds.left + 3 * unit;
        float right = bounds.right - 3 * unit;
        for (int i = 0; i < 3; i++) {
            float y = bounds.top + (6 + 6 * i) * unit;
            canvas.drawLine(left, y, right, y, linePaint);
        }
        if (count > 0) {
            String text = getCountText();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // The badge is always 12 dp high. Its width is the text width plus 6 dp, but never
            // less than the height, so one digit gives a circle and "99+" a longer pill.
            float height = 12 * density;
            float width = Math.max(height, textBounds.width() + 6 * density);
            // The badge is anchored to the top right corner of the bounds.
            badge.set(bounds.right - width, bounds.top, bounds.right, bounds.top + height);
            canvas.drawRoundRect(badge, height / 2, height / 2, badgePaint);
            // Setting the baseline half the text height below the badge centre puts the glyphs'
            // middle on that centre.
            canvas.drawText(text, badge.centerX(), badge.centerY() + textBounds.height() / 2f, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // 24 dp, converted to pixels.
        return Math.round(SIZE_DP * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(SIZE_DP * density);
    }

    @Override
    public void setAlpha(int alpha) {
        linePaint.setAlpha(alpha);
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the lines take the filter; the badge and its number keep their own colours.
        linePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Most of the bounds stay empty and the edges are anti-aliased, so the drawable is not
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
