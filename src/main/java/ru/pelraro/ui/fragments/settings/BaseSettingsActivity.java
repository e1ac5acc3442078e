/*
 * Holds the app's preference keys and defaults and exposes them as static getters over the default
 * shared preferences, while the activity part serves every settings screen. The activity keeps two
 * preference listeners. pushChangesTracker lives from onCreate to onDestroy and only marks the
 * push screen outdated. The activity itself listens only while resumed and sends the push settings
 * to the server. Subclasses call the protected setup helpers after loading their preferences, and
 * a static counter kept in onResume and onPause tells the app whether a settings screen is in
 * front.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.dialogs.RateTheAppDialog;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.settings.pin.PinCheckerDelegate;
import ru.pelraro.util.BuildVariantHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.SettingsUtil;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.SdkUtils;

/**
 * Base of the settings screens, and the one place that reads the app's settings: every setting the
 * rest of the app asks about is a static getter here over the default shared preferences, under
 * the keys the settings XML uses.
 * <p>
 * The screen itself listens to the shared preferences while it is resumed, tells the preferences that
 * registered with it when it is destroyed, shows snackbars over its content and sends the push
 * settings to the server when one of them changes.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseSettingsActivity")
public abstract class BaseSettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, ActivityDestroyObservable, SnackbarHolder {

    private static final Log LOG = Log.getLog(BaseSettingsActivity.class);

    /**
     * When attachments are downloaded ahead: never, over Wi-Fi only, or on any network.
     */
    public enum PrefetchAttach {
        NEVER, WIFI, ALWAYS
    }

    /**
     * What "do not disturb" does to a notification in its hours: it comes without sound and
     * vibration, or it does not come at all.
     */
    public enum PushDisturbMode {
        SILENT, NO_NOTIFICATIONS
    }

    /**
     * Each key must equal the android:key of its preference, and stored values live under these
     * strings, so renaming a key loses the user's value.
     */
    private static final String KEY_PUSH = "push";
    private static final String KEY_PUSH_DONT_DISTURB = "push_dont_disturb";
    private static final String KEY_PUSH_BORDER_FROM = "push_border_from";
    private static final String KEY_PUSH_BORDER_TO = "push_border_to";
    private static final String KEY_PUSH_DISTURB_MODE = "prefs_key_push_disturb_mode";
    private static final String KEY_PUSH_SOUND = "push_sound";
    private static final String KEY_PUSH_VIBRATION = "push_vibration";
    private static final String KEY_AVATARS = "prefs_key_appearance_avatar";
    private static final String KEY_SNIPPETS = "prefs_key_appearance_snippets";
    private static final String KEY_LARGE_AVATARS = "prefs_key_appearance_large_avatars";
    /**
     * The advertising switch; the odd key keeps it out of reach of simple preference editors.
     */
    private static final String KEY_ADS = "dont_use_this_password_jgeVjtimgjvjxm";
    private static final String KEY_ADDRESSBOOK_SYNC = "addressbook_sync";
    private static final String KEY_EMAIL_TO_MYSELF = "blind_copy";
    private static final String KEY_PLATES = "prefs_key_plates";
    private static final String KEY_OPEN_LINKS_IN_BROWSER = "prefs_key_open_links_in_browser";
    private static final String KEY_SCREEN_ROTATION = "screen_rotation";
    private static final String KEY_LEELOO_DESIGN = "prefs_key_leeloo_design";
    private static final String KEY_APP_RATED = "app_rated";
    private static final String KEY_LAUNCHED = "app_launched";
    private static final String KEY_SETTINGS_OPENED = "settings_opened";
    private static final String KEY_SETTINGS_SHOWN = "settings_shown";
    private static final String KEY_RATE_APP = "rate_app";
    /**
     * Key of the debug category, which setupCommonDebugOptions removes in release builds.
     */
    private static final String KEY_DEBUG_CATEGORY = "debug";

    /**
     * Developer overrides of timings, in the debug category; absent or not a number means the
     * default.
     */
    private static final String KEY_SEND_DELAY_OVERRIDE = "ru.pelraro.send_delay_override";
    private static final String KEY_UNDO_DURATION_OVERRIDE = "ru.pelraro.undo_duration_override";
    private static final String KEY_SPLASH_DELAY_OVERRIDE = "ru.pelraro.splash_delay_override";
    private static final String KEY_RATE_DIALOG_DELAY_OVERRIDE = "ru.pelraro.rate_dialog_delay_override";
    private static final String KEY_DB_SHRINK_DELAY_OVERRIDE = "ru.pelraro.db_shrink_delay_override";
    private static final String KEY_PREVIEW_DELAY_OVERRIDE = "ru.pelraro.preview_delay_override";
    private static final String KEY_MAX_ACCOUNTS_OVERRIDE = "ru.pelraro.max_accounts_override";
    private static final String KEY_TOOLBAR_ANIMATION_OVERRIDE = "ru.pelraro.toolbar_animation_duration_override";
    /**
     * Read by isSaveToSmartLockEnabled, false when nothing is stored.
     */
    private static final String KEY_SAVE_TO_SMART_LOCK = "save_to_smart_lock_after_login";

    /**
     * How long the undo snackbar of a mail operation stays, and so how long the operation waits.
     */
    private static final long DEFAULT_UNDO_DURATION_MS = 4000;
    /**
     * 0 ms: no splash delay unless overridden.
     */
    private static final long DEFAULT_SPLASH_DELAY_MS = 0;
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, more than an int holds, so the first factor is
     * a long literal.
     */
    private static final long DEFAULT_RATE_DIALOG_DELAY_MS = 30L * 24 * 60 * 60 * 1000;
    /**
     * 10,000 ms, that is 10 s.
     */
    private static final long DEFAULT_DB_SHRINK_DELAY_MS = 10000;
    /**
     * An int, because getToolbarAnimationSetting casts its result back to int.
     */
    private static final int DEFAULT_TOOLBAR_ANIMATION_DURATION_MS = 200;
    /**
     * Do not disturb from 22:00 to 09:00 unless set otherwise.
     */
    private static final long DEFAULT_PUSH_BORDER_FROM = TimePreference.packTime(22, 0);
    /**
     * In TimePreference's packed form, the same form as the stored values, which formatTime reads
     * back with the matching unpack calls.
     */
    private static final long DEFAULT_PUSH_BORDER_TO = TimePreference.packTime(9, 0);

    /**
     * Settings screens resumed right now.
     */
    private static int resumedSettingsScreens;

    /**
     * Destroy listeners registered by preferences, kept without duplicates, told once in onDestroy
     * and then cleared.
     */
    private final List<PreferenceManager.OnActivityDestroyListener> destroyListeners = new ArrayList<>();
    /**
     * The settings are behind the PIN like the rest of the app: it is asked for again when it has
     * expired while the screen was away.
     */
    private PinCheckerDelegate pinChecker;
    /**
     * Made on the first successful showSnackbar and reused afterwards, bound to the content view
     * found then.
     */
    private SnackbarUpdater snackbarUpdater;
    /**
     * Set when a push preference changes, so the push screen is rebound on the next resume.
     */
    private boolean pushScreenOutdated;
    /**
     * Registered for the whole life of the activity, so it also sees changes made while this
     * screen is paused behind another settings screen. It only sets the flag; a subclass rebinds
     * when needsPushScreenUpdate reports true.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener pushChangesTracker =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (isPushKey(key)) {
                        pushScreenOutdated = true;
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any content, so the screen starts in the orientation the rotation setting
        // allows.
        setRequestedOrientation(getScreenOrientation(this));
        // Restores its own state from the bundle. onResume and onActivityResult both use it, so it
        // must be made here, before either runs.
        pinChecker = new PinCheckerDelegate(this, savedInstanceState);
        // Recorded on every creation; resetSettingsState removes it again.
        setSettingsOpened(this, true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(pushChangesTracker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the decrement in onPause, which the framework calls in turn with onResume,
        // so the counter equals the number of resumed settings activities.
        resumedSettingsScreens++;
        // Registered only while resumed, so push settings are posted by the screen in front and
        // not by every settings screen in the back stack.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        setSettingsShown(this, true);
        // Runs last, after the screen is counted and marked shown; it may open the PIN screen.
        pinChecker.ensurePinValidated();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The framework delivers results before onResume, so the PIN result is handled before
        // ensurePinValidated runs again.
        pinChecker.handleResult(requestCode, resultCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the PIN state across recreation; onCreate passes it back to the delegate's
        // constructor.
        pinChecker.saveState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumedSettingsScreens--;
        // Mirrors onResume; a change made while this screen is paused posts nothing from here.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Mirrors the registration in onCreate, so a destroyed activity no longer gets changes.
        preferences.unregisterOnSharedPreferenceChangeListener(pushChangesTracker);
        // a copy, since a listener may unregister itself while being told
        for (PreferenceManager.OnActivityDestroyListener listener : new ArrayList<>(destroyListeners)) {
            listener.onActivityDestroy();
        }
        // Cleared after telling them, so no listener is told a second time.
        destroyListeners.clear();
        // Called after the listeners, which run before the platform finishes destroying the
        // activity.
        super.onDestroy();
    }

    /**
     * Sends the push settings to the server when one of them has changed. Screens that override
     * this call super to keep that.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (isPushKey(key)) {
            // Posts the settings of every account, not just the changed key; a change to
            // push_sound sends everything.
            postPushSettings(this);
        }
    }

    @Override
    public void addOnActivityDestroyListener(PreferenceManager.OnActivityDestroyListener listener) {
        // A listener added twice is kept once and told once.
        if (!destroyListeners.contains(listener)) {
            destroyListeners.add(listener);
        }
    }

    @Override
    public void removeOnActivityDestroyListener(PreferenceManager.OnActivityDestroyListener listener) {
        // Removing a listener that was never added does nothing.
        destroyListeners.remove(listener);
    }

    @Override
    public boolean showSnackbar(SnackbarParams params) {
        // Null before the window has its content frame; then false lets the caller show the
        // message another way.
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        if (root == null) {
            return false;
        }
        if (snackbarUpdater == null) {
            // Built on the first call that finds a root and bound to it; later calls reuse it.
            snackbarUpdater = new SnackbarUpdater(root, getLayoutInflater(), this);
        }
        snackbarUpdater.show(params);
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Preference tree helpers for the screens

    /**
     * The preference under the given key inside the category, or null when either is missing.
     */
    @Nullable
    protected Preference findCategoryPreference(String categoryKey, String key) {
        Preference category = findPreference(categoryKey);
        // instanceof also rejects null, so a missing category, or a key that is not a group, gives
        // null.
        if (category instanceof PreferenceGroup) {
            return ((PreferenceGroup) category).findPreference(key);
        }
        return null;
    }

    /**
     * Takes the preference out of its category; a missing category or preference is ignored.
     */
    protected void hidePreference(String categoryKey, String key) {
        Preference category = findPreference(categoryKey);
        if (category instanceof PreferenceGroup) {
            Preference preference = ((PreferenceGroup) category).findPreference(key);
            if (preference != null) {
                ((PreferenceGroup) category).removePreference(preference);
            }
        }
    }

    /**
     * The summary of every list shows its chosen entry and follows a new choice.
     */
    protected void setupBaseChangeListeners() {
        // Walks the whole tree, nested screens and categories included, in the order
        // collectPreferences returns.
        for (final Preference preference : collectPreferences(getPreferenceScreen())) {
            // Lists that already have a change listener keep it; only the others get this summary
            // updater.
            if (preference instanceof ListPreference && preference.getOnPreferenceChangeListener() == null) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference changed, Object newValue) {
                        ListPreference list = (ListPreference) changed;
                        // Index of the new value among the entry values: values "0", "1", "2" and
                        // a new value "1" give 1, so the summary becomes the second entry. A value
                        // not in the list gives -1 and leaves the summary as it is.
                        int index = list.findIndexOfValue(String.valueOf(newValue));
                        if (index >= 0 && list.getEntries() != null) {
                            list.setSummary(list.getEntries()[index]);
                        }
                        // True lets the new value be stored.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * "Rate the app" asks the rate question (the dialog's manual launch), whose "yes" opens the app's page in the store.
     */
    protected void setupBaseClickListeners() {
        Preference rateApp = findPreference(KEY_RATE_APP);
        if (rateApp != null) {
            rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    onOpenMarket(BaseSettingsActivity.this);
                    // Shown with the platform fragment manager, since this is a
                    // PreferenceActivity.
                    RateTheAppDialog.newInstance(true).show(getFragmentManager(), "rate_the_app");
                    return true;
                }
            });
        }
    }

    /**
     * Stores the defaults of the settings XML for the keys not set yet, so the static getters and
     * the screen agree from the first start.
     */
    protected void setupCommonPreferences() {
        // With readAgain false the framework applies the XML defaults only once, the first time; a
        // default added to the XML later is not stored by this call, and the getters' own defaults
        // cover such keys.
        PreferenceManager.setDefaultValues(this, R.xml.preference, false);
    }

    /**
     * The screen applies a change of screen rotation at once.
     */
    protected void setupCommonListeners() {
        Preference rotation = findPreference(KEY_SCREEN_ROTATION);
        // Skipped when a listener is already set, so a subclass's own rotation handling is kept.
        if (rotation != null && rotation.getOnPreferenceChangeListener() == null) {
            setupScreenRotationPreference();
        }
    }

    /**
     * Lists show their chosen entry and the push entry shows whether notifications are on.
     */
    protected void setupCommonSummaries() {
        for (Preference preference : collectPreferences(getPreferenceScreen())) {
            if (preference instanceof ListPreference) {
                // getEntry is the entry of the stored value; it is null when nothing is stored or
                // the value is not among the list's values, and then the summary from the XML
                // stays.
                CharSequence entry = ((ListPreference) preference).getEntry();
                if (entry != null) {
                    preference.setSummary(entry);
                }
            }
        }
        Preference push = findPreference(KEY_PUSH);
        if (push != null) {
            // Shows the switch value only, not whether the system allows the app's notifications.
            push.setSummary(getPushSummary(isPushEnabled(this), this));
        }
    }

    /**
     * Categories left without preferences are taken off the screen.
     */
    protected void setupCommonCategories() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen == null) {
            return;
        }
        // Goes backwards so that removing a category does not shift the ones not yet checked; only
        // direct children of the screen are looked at.
        for (int i = screen.getPreferenceCount() - 1; i >= 0; i--) {
            Preference preference = screen.getPreference(i);
            if (preference instanceof PreferenceCategory && ((PreferenceCategory) preference).getPreferenceCount() == 0) {
                screen.removePreference(preference);
            }
        }
    }

    /**
     * The debug category exists only in builds that are not releases.
     */
    protected void setupCommonDebugOptions() {
        PreferenceScreen screen = getPreferenceScreen();
        Preference debug = findPreference(KEY_DEBUG_CATEGORY);
        // Removed only when the screen and the category both exist and the build is a release.
        if (screen != null && debug != null && BuildVariantHelper.isRelease()) {
            screen.removePreference(debug);
        }
    }

    /**
     * A change of the rotation setting applies to this screen at once; the other screens take it
     * when they start.
     */
    protected void setupScreenRotationPreference() {
        Preference rotation = findPreference(KEY_SCREEN_ROTATION);
        if (rotation != null) {
            rotation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Anything but Boolean.TRUE, null included, locks the screen in portrait; true
                    // frees rotation.
                    setRequestedOrientation(toScreenOrientation(Boolean.TRUE.equals(newValue)));
                    // True so the value is stored and other screens read it when they start.
                    return true;
                }
            });
        }
    }

    private static List<Preference> collectPreferences(@Nullable PreferenceGroup group) {
        List<Preference> result = new ArrayList<>();
        // A screen with no preferences loaded gives an empty list.
        if (group == null) {
            return result;
        }
        // Pre-order: each group comes before its children, so a category is followed by its rows
        // and then by the next category.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            result.add(preference);
            if (preference instanceof PreferenceGroup) {
                result.addAll(collectPreferences((PreferenceGroup) preference));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Push screen

    /**
     * Whether a push setting changed since the push screen was last rebound.
     */
    protected boolean needsPushScreenUpdate() {
        // Set by pushChangesTracker and cleared by updatePushScreen.
        return pushScreenOutdated;
    }

    /**
     * Rebinds the push screen, so its rows show the values stored by the screens it opened.
     */
    protected void updatePushScreen(Preference pushScreen) {
        // Cleared even when the given preference is not a screen and nothing is rebound.
        pushScreenOutdated = false;
        if (pushScreen instanceof PreferenceScreen) {
            // A nested PreferenceScreen shows its rows through its root adapter; notifying that
            // adapter redraws summaries that sub-screens changed.
            ListAdapter adapter = ((PreferenceScreen) pushScreen).getRootAdapter();
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Tells the server that notifications were switched on or off, for every account.
     */
    protected void applyPushEnabled(boolean enabled) {
        LOG.d("push notifications " + (enabled ? "enabled" : "disabled"));
        // Posts everything for every account; the enabled value only goes to the log.
        postPushSettings(this);
    }

    public static void showNoNetworkMessage(Context context) {
        // Uses the application context, so the message does not depend on the calling activity.
        AppReporter.getInstance(context.getApplicationContext()).createBuilder()
                .withMessageResId(R.string.network_error_no_connection)
                .show();
    }

    public static void showPushNotRegisteredMessage(Context context) {
        AppReporter.getInstance(context.getApplicationContext()).createBuilder()
                .withMessageResId(R.string.push_not_registered)
                .show();
    }

    public static String getPushSummary(boolean enabled, Context context) {
        return context.getString(enabled ? R.string.switch_compat_label_on : R.string.switch_compat_label_off);
    }

    public static String getFilterStateSummary(boolean enabled, Context context) {
        // Same on and off texts as the push summary.
        return context.getString(enabled ? R.string.switch_compat_label_on : R.string.switch_compat_label_off);
    }

    /**
     * "Off", or the hours of do not disturb, e.g. "22:00 - 09:00" in the device's time format.
     */
    public static String getDoNotDisturbSummary(SharedPreferences preferences, Context context) {
        // Default false: with nothing stored, do not disturb is off.
        if (!preferences.getBoolean(KEY_PUSH_DONT_DISTURB, false)) {
            return context.getString(R.string.switch_compat_label_off);
        }
        long from = preferences.getLong(KEY_PUSH_BORDER_FROM, DEFAULT_PUSH_BORDER_FROM);
        long to = preferences.getLong(KEY_PUSH_BORDER_TO, DEFAULT_PUSH_BORDER_TO);
        // In 12-hour form the default hours read "10:00 PM - 9:00 AM".
        return formatTime(context, from) + " - " + formatTime(context, to);
    }

    private static String formatTime(Context context, long packedTime) {
        // Today's date with the stored hour and minute; only the time part is formatted, so the
        // date does not show.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, TimePreference.unpackHour(packedTime));
        calendar.set(Calendar.MINUTE, TimePreference.unpackMinute(packedTime));
        // Follows the device's 12- or 24-hour setting.
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    private static boolean isPushKey(String key) {
        // The constant's equals is the one called, so a null key gives false.
        return KEY_PUSH.equals(key) || KEY_PUSH_DONT_DISTURB.equals(key) || KEY_PUSH_BORDER_FROM.equals(key)
                || KEY_PUSH_BORDER_TO.equals(key) || KEY_PUSH_DISTURB_MODE.equals(key)
                || KEY_PUSH_SOUND.equals(key) || KEY_PUSH_VIBRATION.equals(key);
    }

    // ---------------------------------------------------------------------------------------
    // Settings the app reads

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isPushEnabled(Context context) {
        // The default comes from a boolean resource, so it may differ by configuration.
        return getPreferences(context).getBoolean(KEY_PUSH,
                context.getResources().getBoolean(R.bool.push_preference_default));
    }

    /**
     * Notifications shown inside the app: switched on here and allowed by the system.
     */
    public static boolean isNotificationsEnabled(Context context) {
        // Both are needed, the user's switch here and the system's permission for the app; either
        // being off gives false.
        return isPushEnabled(context) && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Sends the push settings (on/off, do not disturb, filters) of every account to the server.
     */
    public static void postPushSettings(Context context) {
        SettingsUtil.sendSettingsAllAccounts(context);
    }

    /**
     * Stores the start of do not disturb in its current form, the default when none is stored.
     * Throws ClassCastException when a value of another type is stored under the key.
     */
    public static void postPushBorderStart(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Writes back the value it read, so a missing key gets the 22:00 default stored, while a
        // stored value is rewritten unchanged.
        preferences.edit().putLong(KEY_PUSH_BORDER_FROM,
                preferences.getLong(KEY_PUSH_BORDER_FROM, DEFAULT_PUSH_BORDER_FROM)).apply();
    }

    /**
     * Stores the end of do not disturb in its current form, the default when none is stored.
     */
    public static void postPushBorderEnd(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Same as postPushBorderStart, with 09:00 as the default.
        preferences.edit().putLong(KEY_PUSH_BORDER_TO,
                preferences.getLong(KEY_PUSH_BORDER_TO, DEFAULT_PUSH_BORDER_TO)).apply();
    }

    /**
     * Threads for the current account: the account supports them and they are switched on for
     * it. False while there is no current account.
     */
    public static boolean isThreadsEnabled(Context context) {
        // The profile is null while no account is chosen; the check then gives false without
        // asking the thread setting.
        MailboxProfile profile = CommonDataManager.getInstance(context).getMailboxContext().getProfile();
        return profile != null && ThreadPreferenceActivity.isThreadEnabled(context, profile);
    }

    public static boolean isAvatarsEnabled(Context context) {
        // With nothing stored, avatars and snippets are on and large avatars are off.
        return getPreferences(context).getBoolean(KEY_AVATARS, true);
    }

    public static boolean isSnippetsEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_SNIPPETS, true);
    }

    public static boolean isLargeAvatars(Context context) {
        return getPreferences(context).getBoolean(KEY_LARGE_AVATARS, false);
    }

    /**
     * The user's advertising switch.
     */
    public static boolean isAdsEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_ADS, true);
    }

    public static boolean isContactsSyncEnabled(Context context) {
        // Default from a boolean resource, like the push switch.
        return getPreferences(context).getBoolean(KEY_ADDRESSBOOK_SYNC,
                context.getResources().getBoolean(R.bool.prefs_addressbook_sync));
    }

    /**
     * Whether the new mail screen puts one's own address in Bcc (the settings' Bcc switch).
     */
    public static boolean isEmailToMyselfEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_EMAIL_TO_MYSELF, false);
    }

    /**
     * Whether plates (tips and offers above the mail list) are shown.
     */
    public static boolean isPlatesEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_PLATES, true);
    }

    public static boolean shouldOpenLinksInBrowser(Context context) {
        return getPreferences(context).getBoolean(KEY_OPEN_LINKS_IN_BROWSER, false);
    }

    /**
     * The orientation activities request: any when rotation is allowed (or the setting does not
     * exist on the device), portrait otherwise.
     */
    public static int getScreenOrientation(Context context) {
        // On such devices the setting is ignored and rotation is always free.
        if (SdkUtils.isScreenRotationSettingUnsupported()) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // Rotation is allowed unless false is stored.
        return toScreenOrientation(getPreferences(context).getBoolean(KEY_SCREEN_ROTATION, true));
    }

    private static int toScreenOrientation(boolean rotationAllowed) {
        return rotationAllowed ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Milliseconds the toolbars take to slide in or out.
     */
    public static int getToolbarAnimationSetting(Context context) {
        // The 200 ms default unless overridden, cast back to int.
        return (int) getLongOverride(context, KEY_TOOLBAR_ANIMATION_OVERRIDE, DEFAULT_TOOLBAR_ANIMATION_DURATION_MS);
    }

    /**
     * Milliseconds a sent mail waits before it goes, so that sending can be undone.
     */
    public static long getDelay(Context context) {
        // Defaults to the same 4000 ms as the undo snackbar but has its own override key.
        return getLongOverride(context, KEY_SEND_DELAY_OVERRIDE, DEFAULT_UNDO_DURATION_MS);
    }

    /**
     * Milliseconds the undo snackbar of a mail operation stays.
     */
    public static long getUndoDuration(Context context) {
        return getLongOverride(context, KEY_UNDO_DURATION_OVERRIDE, DEFAULT_UNDO_DURATION_MS);
    }

    /**
     * Milliseconds a mail operation waits before it runs: as long as its undo snackbar stays.
     */
    public static long getUndoDelay(Context context) {
        // Same value, so the undo override changes both how long the snackbar stays and how long
        // the operation waits.
        return getUndoDuration(context);
    }

    public static long getSplashDelay(Context context) {
        return getLongOverride(context, KEY_SPLASH_DELAY_OVERRIDE, DEFAULT_SPLASH_DELAY_MS);
    }

    /**
     * Milliseconds after the first launch before the rate dialog may come back after an update.
     */
    public static long getRateDialogDelay(Context context) {
        return getLongOverride(context, KEY_RATE_DIALOG_DELAY_OVERRIDE, DEFAULT_RATE_DIALOG_DELAY_MS);
    }

    public static long getDbShrinkDelay(Context context) {
        return getLongOverride(context, KEY_DB_SHRINK_DELAY_OVERRIDE, DEFAULT_DB_SHRINK_DELAY_MS);
    }

    /**
     * Seconds the server is asked to hold back previews, to try slow loading; 0 normally.
     */
    public static int getPreviewSize(Context context) {
        return (int) getLongOverride(context, KEY_PREVIEW_DELAY_OVERRIDE, 0);
    }

    /**
     * Limit of accounts set by a developer; 0 means the configuration's limit.
     */
    public static int getMaxAccountsOverride(Context context) {
        return (int) getLongOverride(context, KEY_MAX_ACCOUNTS_OVERRIDE, 0);
    }

    public static boolean isSaveToSmartLockEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_SAVE_TO_SMART_LOCK, false);
    }

    /**
     * Overrides are typed into text preferences, so they are stored as strings.
     */
    private static long getLongOverride(Context context, String key, long defaultValue) {
        try {
            // Null for a missing key; a value of another type under the key throws
            // ClassCastException, which is caught below.
            String value = getPreferences(context).getString(key, null);
            // Trimmed before parsing: " 1500 " gives 1500, blanks give the default, and "abc"
            // falls to the catch. Negative numbers parse and are returned as they are.
            return value == null || value.trim().isEmpty() ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException | ClassCastException e) {
            return defaultValue;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Signatures

    /**
     * The signature of the account: the one the user set, else the default for the account.
     */
    public static String getSignature(Context context, String login) {
        // One key per login; when nothing is stored, the default for that login is worked out on
        // every call.
        return getPreferences(context).getString(AccountSubscriptPreference.buildSubscriptKey(login),
                AccountSubscriptPreference.resolveSubscript(context, login));
    }

    /**
     * The signature of the app for any account.
     */
    public static String getDefaultSignature(Context context) {
        return AccountSubscriptPreference.getDefaultSubscript(context);
    }

    /**
     * The default signature for the account, e.g. built from the name for an SMS account.
     */
    public static String getAccountSignature(Context context, String login) {
        return AccountSubscriptPreference.resolveSubscript(context, login);
    }

    /**
     * Forgets the signature the user set for the account, e.g. when it is signed out.
     */
    public static void removeDefaultSignature(Context context, String login) {
        // apply removes the value in memory at once and writes to disk in the background.
        getPreferences(context).edit().remove(AccountSubscriptPreference.buildSubscriptKey(login)).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Design

    public static boolean hasLeelooDesignSetting(Context context) {
        // Tells a stored false apart from nothing stored, which isLeelooDesignEnabled cannot do,
        // since it gives false in both cases.
        return getPreferences(context).contains(KEY_LEELOO_DESIGN);
    }

    public static boolean isLeelooDesignEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_LEELOO_DESIGN, false);
    }

    public static void setLeelooDesignEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_LEELOO_DESIGN, enabled).apply();
    }

    // ---------------------------------------------------------------------------------------
    // App state kept with the settings

    public static boolean isAppRated(Context context) {
        return getPreferences(context).getBoolean(KEY_APP_RATED, false);
    }

    /**
     * Called when the user goes to the store page of the app, which counts as rating it.
     */
    public static void onOpenMarket(Activity activity) {
        // Takes an Activity but uses it only as a Context.
        getPreferences(activity).edit().putBoolean(KEY_APP_RATED, true).apply();
    }

    /**
     * Marks that the mail list has been opened since the app was installed or upgraded.
     */
    public static void setLaunchedFlag(Context context, boolean launched) {
        getPreferences(context).edit().putBoolean(KEY_LAUNCHED, launched).apply();
    }

    /**
     * Marks whether the user has opened the settings.
     */
    public static void setSettingsOpened(Context context, boolean opened) {
        getPreferences(context).edit().putBoolean(KEY_SETTINGS_OPENED, opened).apply();
    }

    /**
     * Marks whether the settings have been shown to the user.
     */
    public static void setSettingsShown(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean(KEY_SETTINGS_SHOWN, shown).apply();
    }

    /**
     * Forgets the settings state kept for the current installation, e.g. after an upgrade.
     */
    public static void resetSettingsState(Context context) {
        // One editor, so the three removals are applied together; the rated flag is kept.
        getPreferences(context).edit()
                .remove(KEY_SETTINGS_OPENED)
                .remove(KEY_SETTINGS_SHOWN)
                .remove(KEY_LAUNCHED)
                .apply();
    }

    /**
     * Whether a settings screen is on screen right now.
     */
    public static boolean isSettingsInForeground(Context context) {
        // The context is not used; the answer comes from the static counter, so it is true only
        // between onResume and onPause of some settings screen.
        return resumedSettingsScreens > 0;
    }
}
