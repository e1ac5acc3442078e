/*
 * Font view and shared font helper. The constructors pass attributes to applyFontAttribute, which
 * FontButton and FontEditText also call. It maps the fontName enum value through Fonts.fromOrdinal
 * to an asset path that TypeFaceUtil loads and caches. Code can switch fonts later with
 * applyTypeface(resolveTypeface(font)). The view also offers link taps, an underlined clickable
 * look and dimming while pressed, the last driven from drawableStateChanged.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ru.pelraro.uikit.R;
import ru.pelraro.uikit.utils.TypeFaceUtil;

/**
 * TextView that draws with one of the ui-kit fonts, chosen by the fontName attribute in layouts or
 * by applyTypeface in code.
 */
public class FontTextView extends AppCompatTextView {

    /**
     * Opacity while pressed is half; releasing restores 1.
     */
    private static final float PRESSED_ALPHA = 0.5f;

    private boolean pressedStateEnabled;

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        // textViewStyle as the default keeps the theme's text appearance when inflated with
        // attributes only.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttribute(this, attrs, defStyleAttr);
    }

    /**
     * Asset path of the font, the form applyTypeface takes.
     */
    public static String resolveTypeface(Fonts font) {
        return font.getAssetPath();
    }

    /**
     * File name of the font under the assets fonts/ folder.
     */
    public static String getFontFileName(Fonts font) {
        return font.getFileName();
    }

    /**
     * @param assetPath path of a font inside the assets, as resolveTypeface gives it
     */
    public void applyTypeface(String assetPath) {
        Typeface typeface = TypeFaceUtil.getTypeface(getContext(), assetPath);
        // A font that failed to load leaves the current typeface in place instead of resetting it.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Lets the links (clickable spans) of the text take taps.
     */
    public void setSpannableEnabled(boolean enabled) {
        // LinkMovementMethod routes taps on the text to its ClickableSpan objects. Null removes
        // any movement method.
        setMovementMethod(enabled ? LinkMovementMethod.getInstance() : null);
    }

    /**
     * Makes the text take taps and look like a link (underlined).
     */
    public void setClickableStyle(boolean clickable) {
        setClickable(clickable);
        // Only the underline bit changes; other paint flags already set, such as anti-aliasing,
        // are kept.
        setPaintFlags(clickable ? getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG : getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Dims the text while it is pressed, so a tap on it shows.
     */
    public void setPressedStateEnabled(boolean enabled) {
        pressedStateEnabled = enabled;
        // Refreshing runs drawableStateChanged now, so enabling takes effect without waiting for
        // the next press.
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (pressedStateEnabled) {
            setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
        }
    }

    /**
     * Reads the fontName attribute of a font view and sets its typeface; without the attribute
     * the view keeps the typeface of its style.
     *
     * @return the typeface set, or null when none was
     */
    static Typeface applyFontAttribute(android.widget.TextView view, AttributeSet attrs, int defStyleAttr) {
        // Views built in code without attributes, and the layout editor preview, skip reading and
        // asset loading.
        if (attrs == null || view.isInEditMode()) {
            return null;
        }
        // Passing defStyleAttr lets a theme style supply fontName as well as the layout itself.
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyleAttr, 0);
        try {
            // A missing attribute gives -1, which fromOrdinal turns into null, so the view keeps
            // its style's typeface.
            Fonts font = Fonts.fromOrdinal(a.getInt(R.styleable.FontTextView_fontName, -1));
            if (font != null) {
                Typeface typeface = TypeFaceUtil.getTypeface(view.getContext(), font.getAssetPath());
                if (typeface != null) {
                    view.setTypeface(typeface);
                }
                return typeface;
            }
            return null;
        } finally {
            // The TypedArray must be recycled; finally does it on every return path.
            a.recycle();
        }
    }
}
