/*
 * Robolectric tests of how EmojiEditText handles sticker text. A tag built by StickersReplacer
 * gets one ImageSpan sized from its width and height. Its picture comes from the cache at once, or
 * later from the loader. Deleting into a tag removes the whole tag once the popup delegate is
 * attached. The last test checks that emoji hex codes decode to their characters and that the
 * groups loader lists them.
 */
package github.ankushsachdeva.emojicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/**
 * Stickers and emoji as they land in the text of the mail editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StickersReplacerTest {

    /**
     * The sticker source the tests compare against getSource.
     */
    private static final String URL = "https://stickers.example/cat.png";

    /**
     * Reads the spans from the field's current Editable; setText replaces that Editable, so
     * callers fetch the spans again after each change.
     */
    private static ImageSpan[] spans(EmojiEditText editText) {
        Editable text = editText.getText();
        return text.getSpans(0, text.length(), ImageSpan.class);
    }

    @Test
    public void stickerTagsTypedIntoTheTextAreCoveredOnceWithAnImageOfTheirSize() {
        EmojiEditText editText = new EmojiEditText(RuntimeEnvironment.getApplication());
        String sticker = StickersReplacer.buildStickerText(URL, 48, 32);
        // An img tag written by hand rather than by buildStickerText must stay plain text; only
        // the built tag gets a span.
        String plainImage = "<img src=\"" + URL + "\" width=\"48\" height=\"32\">";
        editText.setText("Hi " + sticker + " and " + plainImage);

        Editable text = editText.getText();
        assertEquals("Hi " + sticker + " and " + plainImage, text.toString());
        ImageSpan[] spans = spans(editText);
        assertEquals(1, spans.length);
        // The span starts right after "Hi ", at index 3, and ends where the tag ends, at 3 plus
        // the tag's length.
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(3 + sticker.length(), text.getSpanEnd(spans[0]));
        assertEquals(URL, spans[0].getSource());
        // The bounds come from the tag's 48 by 32, not from any picture.
        assertEquals(new Rect(0, 0, 48, 32), spans[0].getDrawable().getBounds());

        // New text elsewhere leaves the covered tag alone; a second sticker gets its own span.
        text.append(" ").append(StickersReplacer.buildStickerText(URL, 20, 20));
        assertEquals(2, spans(editText).length);
    }

    @Test
    public void aStickerShowsTheCachedPictureAtOnceOrTheLoadedOneWhenItArrives() throws Exception {
        final Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        final Bitmap loaded = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        EmojiEditText editText = new EmojiEditText(RuntimeEnvironment.getApplication());
        editText.setImageLoader(new EmojiImageLoader() {
            @Override
            public BitmapDrawable loadDrawable(String url) {
                return new BitmapDrawable(loaded);
            }

            @Override
            public void loadIntoView(int maxWidth, int maxHeight, String url, ImageView target, DimensionResolvedCallback callback) {
            }

            @Override
            public BitmapDrawable getCachedDrawable(String id) {
                // Only the id "cached" hits the cache; any other source misses it.
                return "cached".equals(id) ? new BitmapDrawable(cached) : null;
            }
        });

        editText.setText(StickersReplacer.buildStickerText("cached", 16, 16));
        ImageSpan span = spans(editText)[0];
        assertTrue(span.getDrawable() instanceof BitmapDrawable);
        assertEquals(cached, ((BitmapDrawable) span.getDrawable()).getBitmap());

        editText.setText(StickersReplacer.buildStickerText(URL, 16, 16));
        // After a cache miss, the span does not yet hold the bitmap.
        assertFalse(spans(editText)[0].getDrawable() instanceof BitmapDrawable);
        // Sleeps and idles the main looper for up to 5 s, giving the loaded picture time to reach
        // the span.
        long deadline = System.currentTimeMillis() + 5000;
        while (!(spans(editText)[0].getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageSpan[] shown = spans(editText);
        assertEquals(1, shown.length);
        assertEquals(loaded, ((BitmapDrawable) shown[0].getDrawable()).getBitmap());
        // The loaded bitmap is 8 by 8, but the bounds keep the tag's 16 by 16.
        assertEquals(new Rect(0, 0, 16, 16), shown[0].getDrawable().getBounds());
    }

    @Test
    public void deletingPartOfAStickerRemovesTheWholeTagOnceThePopupIsAttached() {
        // An activity with the field in its content view gives the delegate a root to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        EmojiEditText editText = new EmojiEditText(activity);
        root.addView(editText);
        activity.setContentView(root);
        EmojiconPopupDelegate delegate = new EmojiconPopupDelegate();
        delegate.setEditText(editText);
        delegate.setStickersProvider(new StickersProvider() {
            @Override
            public List<StickersGroup> getGroups() {
                return Collections.emptyList();
            }
        });
        delegate.attach(root);

        String sticker = StickersReplacer.buildStickerText(URL, 48, 32);
        editText.setText("ab" + sticker + "cd");
        Editable text = editText.getText();
        // Deletes only the tag's last character, at index 2 plus the length minus 1; the whole tag
        // goes, leaving "abcd".
        text.delete(2 + sticker.length() - 1, 2 + sticker.length());
        assertEquals("abcd", text.toString());
        assertEquals(0, spans(editText).length);

        // Deleting next to a sticker leaves it whole.
        text.append(sticker);
        // Removes the "d" at index 3, just before the appended tag.
        text.delete(3, 4);
        assertEquals("abc" + sticker, text.toString());
    }

    @Test
    public void emojiCodesOfTheGroupsResourceDecodeToTheirCharacters() {
        // The code is given as UTF-8 bytes in hex; toString yields the two-char surrogate pair
        // that the assertion spells out.
        Smile grinning = new Smile("f09f9880");
        assertEquals("\uD83D\uDE00", grinning.toString());
        assertEquals("f09f9880", grinning.getHexCode());

        List<SmilesGroup> groups = SmileGroupsLoader.getInstance(RuntimeEnvironment.getApplication()).getGroups();
        assertFalse(groups.isEmpty());
        // The first group must be the static people group, and its first smile must equal the one
        // built from the same code.
        StaticSmilesGroup people = (StaticSmilesGroup) groups.get(0);
        assertEquals(R.drawable.emojicon_group_people, people.getIconResId());
        assertEquals(grinning, people.getSmiles().get(0));
    }
}
