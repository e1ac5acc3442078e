/*
 * A static check used before fingerprint listening starts. It combines the app's permission with
 * FingerprintManagerCompat's hardware and enrollment checks.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import ru.pelraro.logic.content.Permission;

/**
 * Tells whether the device can unlock with a fingerprint.
 */
public class FingerprintHelper {

    /**
     * Static methods only, so the class is never instantiated.
     */
    private FingerprintHelper() {
    }

    /**
     * True when the permission is granted, the device has a sensor and at least one finger is
     * enrolled.
     */
    public static boolean isFingerprintAvailable(Context context) {
        // The permission is checked first; without it the manager is never queried.
        if (!Permission.USE_FINGERPRINT.isGranted(context)) {
            return false;
        }
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
