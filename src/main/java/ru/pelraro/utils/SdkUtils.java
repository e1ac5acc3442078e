/*
 * Compares Build.VERSION.SDK_INT with platform version codes and names each check after the
 * feature that depends on it. Several names share one threshold by calling isAtLeastMarshmallow or
 * isAtLeastOreo, so changing a threshold there changes all of them. setSecureFlag is the only
 * method that changes state: it toggles a window flag on the given activity.
 */
package ru.pelraro.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * Platform-version checks, each named after the behaviour that depends on the version.
 */
public class SdkUtils {

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Same result as isAtLeastMarshmallow.
     */
    public static boolean isMarshmallowOrHigher() {
        return isAtLeastMarshmallow();
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * True from API 28 (P) on.
     */
    public static boolean isAtLeastPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Platforms from M on, where the bottom drawer's content is laid out under the status bar.
     */
    public static boolean isNewerSdk() {
        return isAtLeastMarshmallow();
    }

    /**
     * Platforms from O on, whose stricter StrictMode checks report violations in third-party code,
     * so they must not be fatal there.
     */
    public static boolean isModernSdk() {
        return isAtLeastOreo();
    }

    /**
     * The light status bar flag exists from M on.
     */
    public static boolean supportsLightStatusBar() {
        return isAtLeastMarshmallow();
    }

    /**
     * Notification channels exist from O on, so this check shares isAtLeastOreo.
     */
    public static boolean supportsNotificationChannels() {
        return isAtLeastOreo();
    }

    /**
     * The platform file size formatter uses decimal units (1 kB = 1000 bytes) from O on.
     */
    public static boolean useDecimalSizeUnits() {
        return isAtLeastOreo();
    }

    /**
     * JobScheduler is available from Lollipop on.
     */
    public static boolean isJobSchedulerAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * From O on, background apps may not start services with startService.
     */
    public static boolean isStartServiceAllowed() {
        // The inverse of isAtLeastOreo: true only below O.
        return !isAtLeastOreo();
    }

    /**
     * Android 8.0 (API 26) rejects a fixed orientation requested by translucent activities, so the
     * screen rotation setting is not offered there.
     */
    public static boolean isScreenRotationSettingUnsupported() {
        // This uses equality, not >=, so only API 26 is excluded, and 27 and later offer the
        // setting again.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }

    /**
     * The system-wide dark theme, which night mode can follow, exists from Q (API 29) on.
     */
    public static boolean isSystemDarkThemeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The same as {@link #isSystemDarkThemeSupported()}: the dark theme's AUTO setting follows the
     * system only where this holds.
     */
    public static boolean canFollowSystemDarkTheme() {
        return isSystemDarkThemeSupported();
    }

    /**
     * Sets or clears FLAG_SECURE, which keeps the window out of screenshots and the recents
     * preview.
     */
    public static void setSecureFlag(@NonNull Activity activity, boolean secure) {
        // Both branches change only FLAG_SECURE and leave the window's other flags as they are.
        if (secure) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
