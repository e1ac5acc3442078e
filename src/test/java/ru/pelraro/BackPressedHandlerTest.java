package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackPressedHandlerTest {

    /** A Back release whose key down went to the screen before does not close this one; a whole press does. */
    @Test
    public void backReleasedWithoutItsKeyDownOnThisScreenLeavesItOpen() {
        final int[] backPresses = new int[1];
        Activity activity = new Activity() {
            @Override
            public void onBackPressed() {
                backPresses[0]++;
            }
        };
        BackPressedHandler handler = new BackPressedHandler();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        assertFalse(handler.handleBackKey(up, activity));
        assertEquals(0, backPresses[0]);

        handler.markBackKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(handler.handleBackKey(up, activity));
        assertEquals(1, backPresses[0]);
    }
}
