/*
 * Chooses the PIN validation fragment by the fingerprint setting: fingerprint variants when it is
 * enabled and plain PIN ones otherwise. The error variant also carries the number of attempts
 * left.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;

public class PinValidateFragmentFactory {

	public static PinFragmentBase createPinFragment(Context context) {
		if (ProtectionSettingsActivity.isFingerprintEnabled(context)) {
			return new ValidatePinFingerFragment();
		} else {
			return new ValidatePinFragment();
		}
	}

	public static PinFragmentBase createErrorPinFragment(Context context, int leftAttempts) {
		if (ProtectionSettingsActivity.isFingerprintEnabled(context)) {
			return ValidatePinFingerErrorFragment.newFingerprintInstance(leftAttempts);
		} else {
			return ValidatePinErrorFragment.newInstance(leftAttempts);
		}
	}
}
