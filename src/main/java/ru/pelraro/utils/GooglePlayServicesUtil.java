/*
 * Reports whether Google Play services can be used on the device and which version of its package
 * is installed.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import ru.pelraro.utils.safeutils.PackageManagerUtil;

public class GooglePlayServicesUtil {
    public static boolean isPlayServicesAvailable(Context context) {
        int exitCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS, such as missing or out of date, counts as unavailable.
        return exitCode == ConnectionResult.SUCCESS;
    }

    public static long getPlayServicesVersion(Context context) {
        // The lookup goes through PackageManagerUtil's request chain with a null default, so an
        // absent package gives version 0 rather than an exception.
        final PackageInfo gmsInfo = PackageManagerUtil.createRequestInitiator(context)
                .getPackageInfo("com.google.android.gms", 0)
                .withDefaultValue(null)
                .execute();
        return gmsInfo != null ? gmsInfo.versionCode : 0;
    }
}
