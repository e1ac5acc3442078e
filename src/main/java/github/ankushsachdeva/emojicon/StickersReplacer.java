/*
 * Turns sticker tags in an Editable into visible pictures while the text keeps the tags.
 * buildStickerText writes a tag and STICKER_PATTERN reads it back, so the two must stay in step.
 * replaceStickers covers each tag in the changed range with a StickerSpan built on a cached bitmap
 * or a transparent placeholder. loadSticker fetches a missing picture on the shared thread, and
 * showLoaded on the main thread swaps the placeholder for the picture if its span is still in the
 * text.
 */
package github.ankushsachdeva.emojicon;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A sticker is kept in the text as an image tag carrying its url and size, as built by
 * buildStickerText. The replacer covers every such tag with an image span of the sticker, so the
 * edit text shows the picture while the text keeps the tag. Until the picture is loaded the span
 * is an empty box of the sticker's size.
 */
public class StickersReplacer {

    private static final String STICKER_ATTRIBUTE = "alt";
    private static final String STICKER_ATTRIBUTE_VALUE = "sticker";
    private static final String STICKER_FORMAT = "<img src=\"%s\" " + STICKER_ATTRIBUTE + "=\"" + STICKER_ATTRIBUTE_VALUE
            + "\" width=\"%d\" height=\"%d\">";
    /**
     * Attribute order, spacing and quoting must be exactly those of STICKER_FORMAT; a tag with an
     * extra attribute or another order is not matched and stays plain text.
     */
    private static final Pattern STICKER_PATTERN = Pattern.compile("<img src=\"([^\"]+)\" " + STICKER_ATTRIBUTE + "=\""
            + STICKER_ATTRIBUTE_VALUE + "\" width=\"(\\d+)\" height=\"(\\d+)\">");

    /**
     * One thread loads the sticker pictures, so the main thread never waits for them.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final EditText editText;
    /**
     * Spans may only be changed on the main thread, so results from LOADER are posted back through
     * this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private EmojiImageLoader imageLoader;

    public StickersReplacer(EditText editText) {
        this.editText = editText;
    }

    public void setImageLoader(@Nullable EmojiImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * For example ("https://cdn.example/a.png", 48, 32) gives
     * {@code <img src="https://cdn.example/a.png" alt="sticker" width="48" height="32">}.
     */
    public static String buildStickerText(String id, int width, int height) {
        // The US locale keeps the numbers in ASCII digits, which the pattern's \d+ matches when
        // the tag is read back.
        return String.format(Locale.US, STICKER_FORMAT, id, width, height);
    }

    /**
     * Matches the tag of one sticker; group 1 is the url, groups 2 and 3 the width and height.
     */
    public static Pattern getStickerPattern() {
        return STICKER_PATTERN;
    }

    /**
     * The attribute of an image tag that marks it as a sticker.
     */
    public static String getStickerAttribute() {
        return STICKER_ATTRIBUTE;
    }

    /**
     * Covers the sticker tags that overlap the changed range with image spans. A tag already
     * covered by an image span is left as it is.
     */
    public void replaceStickers(Editable text, int start, int length) {
        // The range is half open: a change at 80 of length 0 does not touch a tag over 10 to 80,
        // but one at 20 does, so even a pure insertion inside a tag counts.
        int end = start + length;
        // The whole text is searched each time; tags outside the range are only skipped.
        Matcher matcher = STICKER_PATTERN.matcher(text);
        while (matcher.find()) {
            if (matcher.end() <= start || matcher.start() >= end) {
                continue;
            }
            // Any ImageSpan over the tag blocks it, not only a StickerSpan, which keeps repeated
            // calls from stacking spans.
            if (text.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
                continue;
            }
            String url = matcher.group(1);
            // Digits that do not fit in an int make parseInt throw NumberFormatException.
            int width = Integer.parseInt(matcher.group(2));
            int height = Integer.parseInt(matcher.group(3));
            StickerSpan span = new StickerSpan(createDrawable(url, width, height), url, width, height);
            // Exclusive at both ends, so text typed right before or after the tag is not covered
            // by the picture.
            text.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A span built from a cached bitmap is complete at once and needs no background load.
            if (!span.isLoaded()) {
                loadSticker(span);
            }
        }
    }

    /**
     * The cached picture when there is one, otherwise a transparent box.
     */
    @NonNull
    private Drawable createDrawable(String url, int width, int height) {
        BitmapDrawable cached = imageLoader != null ? imageLoader.getCachedDrawable(url) : null;
        Drawable drawable;
        if (cached != null && cached.getBitmap() != null) {
            // Each span gets its own drawable over the shared bitmap, since the bounds set below
            // belong to one drawable.
            drawable = new BitmapDrawable(editText.getResources(), cached.getBitmap());
        } else {
            drawable = new ColorDrawable(Color.TRANSPARENT);
        }
        // Both the placeholder and the picture take the tag's size, so the text does not reflow
        // when the picture arrives.
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    private void loadSticker(final StickerSpan span) {
        // The loader is captured now, so a later setImageLoader does not affect a load already
        // queued; with no loader the placeholder stays.
        final EmojiImageLoader loader = imageLoader;
        if (loader == null) {
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the LOADER thread; a null result or one without a bitmap leaves the
                // placeholder in place.
                final BitmapDrawable drawable = loader.loadDrawable(span.getSource());
                if (drawable == null || drawable.getBitmap() == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoaded(span, drawable);
                    }
                });
            }
        });
    }

    /**
     * Puts a span with the picture in place of the placeholder span, if that one is still in the
     * text.
     */
    private void showLoaded(StickerSpan placeholder, BitmapDrawable loaded) {
        Editable text = editText.getEditableText();
        // Both are -1 once the placeholder is gone, for example after its tag was deleted, and
        // then the picture is dropped.
        int spanStart = text.getSpanStart(placeholder);
        int spanEnd = text.getSpanEnd(placeholder);
        if (spanStart < 0 || spanEnd < 0) {
            return;
        }
        Drawable drawable = new BitmapDrawable(editText.getResources(), loaded.getBitmap());
        drawable.setBounds(0, 0, placeholder.width, placeholder.height);
        // A new span is needed because an ImageSpan keeps the drawable it was built with; the old
        // one is removed first so only one span covers the tag.
        text.removeSpan(placeholder);
        text.setSpan(new StickerSpan(drawable, placeholder.getSource(), placeholder.width, placeholder.height),
                spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static class StickerSpan extends ImageSpan {
        final int width;
        final int height;

        StickerSpan(Drawable drawable, String url, int width, int height) {
            // The url is passed as the span's source, which getSource returns later for loading
            // and replacing.
            super(drawable, url, DynamicDrawableSpan.ALIGN_BOTTOM);
            this.width = width;
            this.height = height;
        }

        boolean isLoaded() {
            // A placeholder holds a ColorDrawable, so only a span built on a bitmap counts as
            // loaded.
            return getDrawable() instanceof BitmapDrawable;
        }
    }
}
