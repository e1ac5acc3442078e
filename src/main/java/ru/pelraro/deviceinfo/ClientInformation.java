/*
 * Gathers the three parts a client identifies itself with, all taken at the moment create is
 * called, and keeps them unchanged.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;

/**
 * What a client sends to identify itself: the device id, the installation id and the device
 * information.
 */
public class ClientInformation {

    private final String mDeviceId;
    private final String mInstallId;
    private final DeviceInfo mDeviceInfo;

    private ClientInformation(String deviceId, String installId, DeviceInfo deviceInfo) {
        mDeviceId = deviceId;
        mInstallId = installId;
        mDeviceInfo = deviceInfo;
    }

    public static ClientInformation create(Context context) {
        // When the system gives no ANDROID_ID, DeviceId falls back to the installation id, so the
        // device id and the install id are then the same string.
        return new ClientInformation(new DeviceId().getDeviceId(context),
                Installation.getInstallationId(context), new DeviceInfo(context));
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getInstallId() {
        return mInstallId;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
