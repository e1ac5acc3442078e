/*
 * Sets the window's navigation bar color and picks light or dark navigation bar icons to contrast
 * with it. Below API 26 it does nothing.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

class NavigationBarUtils {

    static void setNavigationBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Window window = activity.getWindow();
            // Translucent status is cleared and system bar background drawing is enabled, because
            // without these the window does not draw the navigation bar color set below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The current flags are read first so that only the light-navigation-bar bit changes
            // and every other system UI flag is kept.
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            window.setNavigationBarColor(color);
            // Worked example: pure white has luminance 1.0, so the light flag is set; pure black
            // has 0.0, so the flag is cleared.
            double luminance = ColorUtils.calculateLuminance(color);
            // Dark navigation bar icons on a light background, light icons otherwise
            if (luminance > 0.4f) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }
}
