/*
 * Settings entry for PIN protection. Its title is chosen at each bind and mentions fingerprint
 * only when the fingerprint permission is granted and FingerprintHelper reports it available. With
 * a PIN already enabled, a tap opens PinChangeActivity to validate it first, using request code
 * VALIDATE_PIN_BEFORE_ENTER_SETTINGS. Otherwise the tap opens ProtectionSettingsActivity directly.
 * Both launches cast the context to Activity, so the preference must sit in an activity context.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;

public class PinProtectionPreference extends Preference {

	public PinProtectionPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PinProtectionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinProtectionPreference(Context context) {
		this(context, null);
	}

	@Override
	protected void onBindView(View view) {
		// Set before super binds the view, so each bind shows the current title.
		setTitle(getProtectionTitle(getContext()));
		super.onBindView(view);
	}

	public static int getProtectionTitle(Context context) {
		if (Permission.USE_FINGERPRINT.isGranted(context) && FingerprintHelper.isFingerprintAvailable(context)) {
			return R.string.pin_protection_and_finger;
		} else {
			return R.string.pin_protection;
		}
	}

	@Override
	protected void onClick() {
		if (ProtectionSettingsActivity.isPinEnabled(getContext())) {
			startPinValidation();
		} else {
			openProtectionSettings();
		}
	}

	private void openProtectionSettings() {
		Intent intent = new Intent(getContext(), ProtectionSettingsActivity.class);
		((Activity) getContext()).startActivity(intent);
	}

	private void startPinValidation() {
		Intent intent = new Intent((Activity) getContext(), PinChangeActivity.class);
		intent.setAction("action_validate_pin");
		// The title extra is a string resource id, which PinChangeActivity reads to label its
		// toolbar.
		intent.putExtra("pin_change_extra_key_title", R.string.pin_protection);
		((Activity) getContext()).startActivityForResult(intent, RequestCode.VALIDATE_PIN_BEFORE_ENTER_SETTINGS.id());
	}
}
