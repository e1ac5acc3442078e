/*
 * Static helper that asks the window service for the default display and copies its current size
 * into a new Point at each call, x as width and y as height in pixels.
 */
package ru.pelraro.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Display metrics helpers.
 */
public class DisplayUtils {

    /**
     * Size of the display in pixels, as the application window sees it (without system decorations
     * such as the navigation bar).
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
}
