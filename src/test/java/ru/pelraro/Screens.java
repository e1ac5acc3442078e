/*
 * Static helpers for screen tests: idleUntil drives the main looper while polling a condition,
 * shown searches a view tree depth-first for visible text, and picture renders views to a PNG
 * file.
 */
package ru.pelraro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** What the screen tests share: waiting while the main looper runs, finding shown texts, saving pictures. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper, as the app's screens would, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Fails the assertion after 20 s; the check runs before each round, so a condition that
        // never holds ends the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs pending main-thread work first, then sleeps so background threads can progress
            // before the next poll.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The first shown text view under the view whose text is the given one, or null. */
    public static TextView shown(View view, String text) {
        // A view that is not visible hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so spanned text matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the window's view and, at its bottom, the views of popups shown there into target/pictures/<name>.png. */
    public static void picture(String name, View root, View... atBottom) throws Exception {
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        root.draw(canvas);
        for (View view : atBottom) {
            canvas.save();
            // Shifts each popup so its bottom meets the root's bottom; a root 1920 high and a
            // popup 600 high give an offset of 1320. Save and restore undo the shift before the
            // next popup.
            canvas.translate(0, root.getHeight() - view.getHeight());
            view.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/pictures/" + name + ".png");
        // Creates target/pictures if needed; the path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    public static void picture(Activity activity, String name) throws Exception {
        picture(name, activity.getWindow().getDecorView());
    }
}
