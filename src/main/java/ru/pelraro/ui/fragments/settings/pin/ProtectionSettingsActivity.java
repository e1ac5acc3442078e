/*
 * Runs the app-protection settings screen: turning the PIN lock on or off, changing the PIN,
 * choosing the lock timeout, fingerprint unlock and whether screenshots are allowed. onCreate
 * inflates the preferences, shows the stored timeout and PIN state, wires the listeners, and then
 * decides whether the fingerprint checkbox stays. The PIN, timeout and fingerprint flag live in
 * the pin storage from CommonDataManager, while the screenshot and archive flags are read from
 * default shared preferences. Setting a PIN goes through PinChangeActivity, and the PIN checkbox
 * is checked only when onActivityResult gets RESULT_OK for SET_PIN. The static getters let other
 * code read these settings without this screen.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ListPreference;
import ru.pelraro.ui.fragments.settings.PushSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.pin.PinValidationService;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.SdkUtils;

@LogConfig(logLevel = Level.D, logTag = "ProtectionSettingsActivity")
public class ProtectionSettingsActivity extends BaseSettingsActivity {
    /**
     * Used only for the debug output in isPinEnabled.
     */
    private final static Log log = Log.getLog(ProtectionSettingsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findPreference lookup in this class reads from this XML, so it has to be inflated
        // before the calls below.
        addPreferencesFromResource(R.xml.protection_preference);
        setTitle(PinProtectionPreference.getProtectionTitle(this));
        loadPinLockTimeout();
        setupPreferenceListeners();

        // The checkbox follows whether the storage holds a PIN, not the checkbox value persisted
        // by the preference framework.
        setPinEnabledChecked(ProtectionSettingsActivity.isPinEnabled(this));
        // There are three cases: if permission is granted, the checkbox shows the stored flag;
        // below Android M, where the permission is not requested at runtime, the checkbox is
        // removed; otherwise the permission is requested and onRequestPermissionsResult decides.
        if (Permission.USE_FINGERPRINT.isGranted(this)) {
            updateFingerprintPreference(true);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            updateFingerprintPreference(false);
        } else {
            Permission.USE_FINGERPRINT.request(this, RequestCode.GET_FINGERPRINT_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fingerprint request is handled here; other request codes are passed only to
        // super.
        if (requestCode == RequestCode.GET_FINGERPRINT_PERMISSION.id()) {
            // an interrupted request delivers empty results
            updateFingerprintPreference(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * The checkbox stays only if permission is granted and FingerprintHelper reports the hardware
     * as available. Otherwise it is removed from the screen, and later
     * findPreference(FINGERPRINT_ENABLE) calls return null, which disablePin checks for.
     */
    private void updateFingerprintPreference(boolean isPermissionsGranted) {
        final CheckBoxPreference fingerprintPreference = (CheckBoxPreference) findPreference(ProtectionSettingsActivity.FINGERPRINT_ENABLE);
        if (isPermissionsGranted && FingerprintHelper.isFingerprintAvailable(this)) {
            fingerprintPreference.setChecked(ProtectionSettingsActivity.isFingerprintEnabled(getApplicationContext()));
        } else {
            getPreferenceScreen().removePreference(fingerprintPreference);
        }
    }

    private static final String FINGERPRINT_ENABLE = "app_protection_fingerprint_enable";

    /**
     * These keys must match the keys in the protection_preference XML. ALLOW_SCREENSHOTS and
     * ARCHIVE_ENABLE are also read directly from default shared preferences by the static getters.
     */
    private static final String PIN_LOCK_TIMEOUT = "app_protection_pin_lock_timeout";
    private static final String CHANGE_PIN = "app_protection_pin_change";
    private static final String PIN_ENABLE = "app_protection_pin_enable";
    private static final String ALLOW_SCREENSHOTS = "allow_screenshots";
    private static final String ARCHIVE_ENABLE = "app_protection_archive_enable";

    /**
     * Looks the storage up on each call instead of keeping it in a field.
     */
    private AccountManagerPinStorage getPinStorage() {
        CommonDataManager dm = CommonDataManager.getInstance(this);
        return dm.getPinStorage();
    }

    private void setupPreferenceListeners() {
        // When screenshots are allowed, the secure flag is cleared, and the reverse. Returning
        // true persists the new value, which isScreenshotsAllowed reads.
        final CheckBoxPreference allowScreenshotsPreference = (CheckBoxPreference) findPreference(ALLOW_SCREENSHOTS);
        allowScreenshotsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isAllowScreenshots = (Boolean) newValue;
                SdkUtils.setSecureFlag(ProtectionSettingsActivity.this, !isAllowScreenshots);
                return true;
            }
        });

        Preference pinEnablePreference = findPreference(PIN_ENABLE);
        pinEnablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isSelected = (Boolean) newValue;
                if (isSelected) {
                    // the checkbox is checked only after the pin has been set
                    startSetPinActivity();
                    return false;
                } else {
                    // Turning the PIN off also re-checks the screenshot box, which persists true
                    // for ALLOW_SCREENSHOTS.
                    disablePin();
                    allowScreenshotsPreference.setChecked(true);
                    return true;
                }
            }
        });

        Preference pinChangePreference = findPreference(CHANGE_PIN);
        pinChangePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Results for CHANGE_PIN are not acted on in onActivityResult; the checkbox state
                // stays as it was.
                startChangePinActivity();
                return true;
            }
        });

        Preference timeoutPreference = findPreference(PIN_LOCK_TIMEOUT);
        timeoutPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is the name of a PinExpiredTimeout constant. It is stored, shown as
                // the summary, and then the validation service is unlocked.
                String value = (String) newValue;
                setPinLockTimeout(value);
                preference.setSummary(getTimeoutSummary(value));
                updatePinValidationService();
                return true;
            }
        });

        CheckBoxPreference fingerprintPreference = (CheckBoxPreference) findPreference(FINGERPRINT_ENABLE);
        fingerprintPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isEnabled = (Boolean) newValue;
                // The flag goes to the pin storage, which isFingerprintEnabled reads. Returning
                // true also persists the checkbox value.
                getPinStorage().setFingerprintEnabled(isEnabled);
                return true;
            }
        });
    }

    /**
     * Setting and changing a PIN both send action_set_pin to PinChangeActivity; they differ only
     * in the title resource and the request code.
     */
    private void startSetPinActivity() {
        Intent intent = new Intent(this, PinChangeActivity.class);
        intent.setAction("action_set_pin");
        intent.putExtra("pin_change_extra_key_title", R.string.set_pin);
        startActivityForResult(intent, RequestCode.SET_PIN.id());
    }

    /**
     * Clears the stored PIN, unchecks fingerprint if the checkbox is still present, re-reads the
     * timeout from the service, and tells the user that notifications are now public.
     */
    private void disablePin() {
        getPinStorage().clearPin();
        CheckBoxPreference fingerprintPreference = (CheckBoxPreference) findPreference(FINGERPRINT_ENABLE);
        if (fingerprintPreference != null) {
            fingerprintPreference.setChecked(false);
        }
        loadPinLockTimeout();
        refreshPrivacyNotification(true);
    }

    private void startChangePinActivity() {
        Intent intent = new Intent(this, PinChangeActivity.class);
        intent.setAction("action_set_pin");
        intent.putExtra("pin_change_extra_key_title", R.string.change_pin);
        startActivityForResult(intent, RequestCode.CHANGE_PIN.id());
    }

    /**
     * Accepts any Context and switches to the application context first. A PIN counts as enabled
     * exactly when the storage reports hasPin.
     */
    public static boolean isPinEnabled(Context application) {
        application = application.getApplicationContext();
        log.d("isPinEnabled, application =" + application);
        AccountManagerPinStorage storage = CommonDataManager.getInstance(application).getPinStorage();
        log.d("isPinEnabled, storage =" + storage);
        return storage.hasPin();
    }

    /**
     * Whether archiving replaces deleting as the main action on mails. Off when nothing is
     * stored.
     */
    public static boolean isArchiveEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ARCHIVE_ENABLE, false);
    }

    public static boolean isScreenshotsAllowed(Context application) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        // Defaults to true, so screenshots are allowed until the user turns them off.
        return prefs.getBoolean(ALLOW_SCREENSHOTS, true);
    }

    public static boolean isFingerprintEnabled(Context context) {
        Context applicationContext = context.getApplicationContext();
        AccountManagerPinStorage pinStorage = CommonDataManager.getInstance(applicationContext).getPinStorage();
        return pinStorage.isFingerprintEnabled();
    }

    private void loadPinLockTimeout() {
        // The list value is the enum constant name, which getTimeoutSummary parses back with
        // valueOf. A name that is not one of the constants makes valueOf throw
        // IllegalArgumentException.
        PinValidationService.PinExpiredTimeout current = PinValidationService.getPinExpiredTimeout(this);
        ListPreference listPreference = (ListPreference) findPreference(PIN_LOCK_TIMEOUT);
        listPreference.setValue(current.name());
        listPreference.setSummary(getTimeoutSummary(listPreference.getValue()));
    }

    private String getTimeoutSummary(String value) {
        PinValidationService.PinExpiredTimeout timeouts = PinValidationService.PinExpiredTimeout.valueOf(value);
        return timeouts.getSummary(this);
    }

    /**
     * Called after a new PIN is set and after the timeout changes, so the service starts from the
     * unlocked state.
     */
    private void updatePinValidationService() {
        PinValidationService pinValidationService = Locator.from(this).locate(PinValidationService.class);
        pinValidationService.unlockPin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RequestCode code = RequestCode.from(requestCode);
        // A cancelled SET_PIN leaves the checkbox unchecked, because its change listener returned
        // false before the activity started.
        if (code == RequestCode.SET_PIN && resultCode == Activity.RESULT_OK) {
            setPinEnabledChecked(true);
            updatePinValidationService();
            refreshPrivacyNotification(false);
        }
    }

    /**
     * Pass true after the PIN is removed and false after it is set. The snackbar's action opens
     * the push notification settings.
     */
    private void refreshPrivacyNotification(boolean isSetToPublic) {
        NotificationHandler handler = NotificationHandler.from(this);
        handler.refreshNotification();

        String text = getString(isSetToPublic ? R.string.notification_privacy_set_to_public : R.string.notification_privacy_set_to_secret);
        showPrivacySnackbar(text);
    }

    private void showPrivacySnackbar(String text) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProtectionSettingsActivity.this, PushSettingsActivity.class);
                intent.putExtra("extra_key", "push");
                intent.putExtra("extra_title", ProtectionSettingsActivity.this.getString(R.string.mapp_set_notif));
                intent.putExtra("extra_default_value", getResources().getBoolean(R.bool.push_preference_default));
                startActivity(intent);
            }
        };
        showSnackbar(new SnackbarParams()
                .setText(text)
                .setAction(getString(R.string.settings_label), listener)
                .setDuration(1500)
        );
    }

    /**
     * setChecked does not call the change listener, so this does not start PinChangeActivity
     * again.
     */
    private void setPinEnabledChecked(boolean enabled) {
        CheckBoxPreference enablePreference = (CheckBoxPreference) findPreference(PIN_ENABLE);
        enablePreference.setChecked(enabled);
    }

    private void setPinLockTimeout(String timeout) {
        AccountManagerPinStorage storage = getPinStorage();
        storage.setPinTimeout(timeout);
    }
}
