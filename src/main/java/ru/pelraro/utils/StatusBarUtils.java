/*
 * Colors the status bar and, where light status bars are supported, picks dark or light icons from
 * the color's luminance.
 */
package ru.pelraro.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

public class StatusBarUtils {
	public static void applyStatusBarColor(@NonNull Activity activity, @ColorInt int color) {
		Window window = activity.getWindow();
		// setStatusBarColor only shows when the window is not translucent and draws the system bar
		// background itself.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
		if (SdkUtils.supportsLightStatusBar()) {
			int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			int newUiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

			// Luminance runs 0 to 1: white gives 1.0 and keeps the light flag for dark icons;
			// black gives 0 and clears it.
			boolean isColorLight = ColorUtils.calculateLuminance(color) > 0.4f;
			if (isColorLight) {
				newUiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				newUiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}

			activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
	}
}
