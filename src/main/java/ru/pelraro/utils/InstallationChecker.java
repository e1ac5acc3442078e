/*
 * Checks whether a fixed set of known apps is installed, each by its package name through one
 * shared helper built on PackageManagerUtil.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import ru.pelraro.utils.safeutils.PackageManagerUtil;

public class InstallationChecker {
    /**
     * Private so that the class serves only as a holder of static checks.
     */
    private InstallationChecker() {
    }

    public static boolean isContactsAppInstalled(Context context) {
        // Unlike the other checks, this one asks for signature data along with the package lookup.
        return isPackageInstalled(context, "com.android.contacts", PackageManager.GET_SIGNATURES);
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending", 0);
    }

    public static boolean isGoogleMarketInstalled(Context context) {
        return isPackageInstalled(context, "com.google.market", 0);
    }

    public static boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana", 0);
    }

    private static boolean isPackageInstalled(Context context, String packageName, int flags) {
        // The request falls back to false, so a failed lookup reads as not installed.
        return PackageManagerUtil.createRequestInitiator(context)
                .isPackageInstalled(packageName, flags)
                .withDefaultValue(false)
                .execute();
    }
}
