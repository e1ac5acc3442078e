/*
 * A separate type for authorization requests; it adds nothing to the readings DeviceInfo takes
 * from the Context.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;

/**
 * Device information sent with authorization requests.
 */
public class AuthDeviceInfo extends DeviceInfo {

    private static final long serialVersionUID = -1739158562402875316L;

    public AuthDeviceInfo(Context context) {
        super(context);
    }
}
