/*
 * Gives the raw system ANDROID_ID and derives from it the id sent to the servers.
 */
package ru.pelraro.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import ru.pelraro.utils.MD5;

/**
 * Ids of the device: the system ANDROID_ID and the device id sent to the servers, an MD5 hex of
 * it. When the system gives no ANDROID_ID, the installation id stands in for it.
 */
public class DeviceId {

    @SuppressLint("HardwareIds")
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        // A null or empty ANDROID_ID falls back to the installation id, which is returned as it is
        // and is not hashed.
        if (TextUtils.isEmpty(androidId)) {
            return Installation.getInstallationId(context);
        }
        // Otherwise only the MD5 of the ANDROID_ID leaves this method, never the raw value.
        return MD5.md5OrNull(androidId);
    }
}
