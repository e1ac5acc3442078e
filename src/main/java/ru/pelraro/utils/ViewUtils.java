/*
 * Converts dp to pixels using the screen density, and reads or writes the margins, padding and
 * text of views. Margins and padding travel as a Rect whose left, top, right and bottom fields
 * hold the matching sides. A getter's result can therefore be changed and passed back to the
 * matching setter.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Unit conversion and layout helpers for views.
 */
public class ViewUtils {

    /**
     * Density-independent pixels to whole pixels, rounded to the nearest: 12dp is 36px at 3x.
     */
    public static int dpToPx(float dp, Context context) {
        // Example: 1.5dp at density 2.625 is 3.9375, which rounds to 4px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp, Context context) {
        return dpToPx((float) dp, context);
    }

    /**
     * The view's margins as left, top, right and bottom; all zero when its layout params carry no
     * margins.
     */
    @NonNull
    public static Rect getMargins(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            return new Rect(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
        return new Rect();
    }

    /**
     * Applies the rect as margins; does nothing when the view's layout params carry no margins.
     */
    public static void setMargins(View view, Rect margins) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(margins.left, margins.top, margins.right, margins.bottom);
            // Setting the params back makes the view request a new layout; without this, the
            // changed margins may not show.
            view.setLayoutParams(params);
        }
    }

    @NonNull
    public static Rect getPadding(View view) {
        return new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPadding(View view, Rect padding) {
        // The view's padding setter also triggers a new layout.
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * Cuts the view's current text to at most maxLength characters; shorter text is left as it
     * is.
     */
    public static void limitTextLength(TextView view, int maxLength) {
        CharSequence text = view.getText();
        // maxLength must not be negative: with a negative value any text passes this check and
        // subSequence throws.
        if (text != null && text.length() > maxLength) {
            view.setText(text.subSequence(0, maxLength));
        }
    }

    public static void limitLength(TextView view, int maxLength) {
        // Same result as limitTextLength.
        limitTextLength(view, maxLength);
    }
}
