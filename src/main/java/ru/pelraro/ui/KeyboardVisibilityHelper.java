/*
 * Guesses whether the soft keyboard is open from changes in the height of the window's visible
 * display frame. On creation it registers for global layout events on the decor view. Each layout
 * compares the new height with the last one: a drop of more than 150 pixels counts as shown, and a
 * rise of more than 150 counts as hidden. setListener reports the current state at once, and
 * unregister removes the layout listener.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.Nullable;

public class KeyboardVisibilityHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * In pixels, since the visible display frame is measured in pixels.
     */
    private static final int KEYBOARD_DETECT_THRESHOLD = 150;

    private final Rect visibleFrame = new Rect();
    private int lastHeight;
    private Activity activity;
    private boolean keyboardVisible;
    @Nullable
    private KeyboardVisibilityListener listener;

    private KeyboardVisibilityHelper(Activity activity) {
        this.activity = activity;
        // Registration happens here, so each created helper stays registered until unregister is
        // called.
        this.activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static KeyboardVisibilityHelper create(Activity activity) {
        return new KeyboardVisibilityHelper(activity);
    }

    public void unregister() {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setListener(@Nullable KeyboardVisibilityListener listener) {
        this.listener = listener;
        if (listener != null) {
            // Replays the last detected state at once. Before any detection keyboardVisible is
            // false, so a new listener is first told the keyboard is hidden.
            if (keyboardVisible) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        int height = visibleFrame.height();
        // The first layout only records a baseline height.
        if (lastHeight != 0) {
            // For example, a height going from 1800 to 1000 is a drop of 800, more than 150, so
            // the keyboard is reported shown. Because lastHeight is updated on every layout, a run
            // of changes of 150 or less each is never reported.
            if (lastHeight > height + KEYBOARD_DETECT_THRESHOLD) {
                if (listener != null) {
                    listener.onKeyboardShown();
                }
                keyboardVisible = true;
            } else if (lastHeight + KEYBOARD_DETECT_THRESHOLD < height) {
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
                keyboardVisible = false;
            }
        }
        lastHeight = height;
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
