package ru.pelraro;

import android.app.Activity;
import android.view.KeyEvent;

public class BackPressedHandler {

    /**
     * Set by markBackKeyDown and cleared by handleBackKey, so a Back release only passes through
     * when this handler saw the matching key down.
     */
    private boolean backKeyPressed;

    /**
     * Обработать нажатие на кнопку Back
     * @return true, если нажатие будет обработано
     *         false, если нажатие не будет обрабатываться
     */
    public boolean handleBackKey(KeyEvent event, Activity activity) {
        // After a recorded key down, the flag resets, Back triggers onBackPressed and the event is
        // consumed; without one, the event is left to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (backKeyPressed) {
                backKeyPressed = false;
                activity.onBackPressed();
                return true;
            }
        }
        return false;
    }

    public void markBackKeyDown(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
    }
}
