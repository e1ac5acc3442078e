/*
 * Reads the device's advertising identifier through the Google Play services client and returns
 * it, or null when it can't be read. The three checked exceptions the client declares are each
 * logged at error level and swallowed. For those failures callers get null rather than an
 * exception.
 */
package ru.pelraro.network;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import ru.pelraro.util.log.Log;

public abstract class AdvertisingIdProvider {
    private static final Log log = Log.getLog(AdvertisingIdProvider.class);

    public static String getAdvertisingId(Context context) {
        // Stays null unless the lookup succeeds and returns info.
        String advertisingId = null;
        try {
            // A blocking call that throws IllegalStateException on the main thread. That exception
            // is not caught here, so this method has to run on a background thread.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (advertisingIdInfo != null) {
                advertisingId = advertisingIdInfo.getId();
            }
        } catch (IOException e) {
            log.e("getAdvertisingId - Unrecoverable error connecting to Google Play services (e.g.,\nthe old version of the service doesn't support getting AdvertisingId)", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            log.e("getAdvertisingId - Google Play services is not available entirely", e);
        } catch (GooglePlayServicesRepairableException e) {
            log.e("getAdvertisingId - error", e);
        }
        return advertisingId;
    }
}
