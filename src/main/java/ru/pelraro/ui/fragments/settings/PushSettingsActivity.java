/*
 * Screen for push notification settings, built from a preference XML and trimmed either to
 * app-managed options (sound, vibration, do-not-disturb) or to a single button that opens the
 * system notification settings, depending on device manufacturer and notification-channel support.
 * onCreate wires the filter summary, the on/off switch, the sound listener and the analytics click
 * handlers, and creates the media player that previews sounds; onDestroy stops and releases that
 * player. The master switch reverts itself when offline or not registered for push; otherwise it
 * enables the screen and reports the change. Sound choices, including a file picked in the file
 * browser, flow through one preference-change listener that plays a preview and stores the chosen
 * value itself.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.filemanager.models.FileBrowserMimetypeFactory;
import ru.pelraro.logic.analytics.NotificationAnalyticsManager;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.UiTaskScheduler;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NotificationSound;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.BaseAppReporter;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.SdkUtils;

@LogConfig(logLevel = Level.D, logTag = "PushSettingsActivity")
public class PushSettingsActivity extends PushBaseSettingsActivity {

    private static final Log log = Log.getLog(PushSettingsActivity.class);
    /**
     * One instance is shared: it is registered on the sound preference, and onActivityResult also
     * calls it directly after a file is picked.
     */
    private final PushSoundPreferenceListener soundPreferenceListener = new PushSoundPreferenceListener();
    /**
     * Replaced whenever onFiltersLoaded runs; updateFiltrationSummary reads it and hands it to the
     * filter screen.
     */
    private FilterAccessor filterAccessor;
    /**
     * Decided once in onCreate, and used by onStart to log which mode is shown.
     */
    private boolean useSystemSettings;
    private MediaPlayer mediaPlayer;
    /**
     * Handle for the pending auto-stop of a file preview; stopSound cancels it.
     */
    private UiTaskScheduler.CancellationToken cancellationToken;
    private UiTaskScheduler taskScheduler;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so the mode has already been decided here; the event is
        // logged on every start, not only the first.
        trackNotificationsMode(useSystemSettings ? "system" : "app");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.push_preference);
        PreferenceScreen screen = (PreferenceScreen) findPreference("push");

        useSystemSettings = shouldUseSystemSettings();

        // Only one set of preferences stays on screen: system mode drops sound, vibration and
        // do-not-disturb, while app mode drops the system settings button.
        if (useSystemSettings){
            removeAppPreferences(screen);
        } else {
            removeSystemPreferences(screen);
        }


        // The editor's accessor is read right away, so the filtration summary and its intent are
        // filled before any later reload reports back.
        onFiltersLoaded(CommonDataManager.getInstance(this).createPushFilterEditor().getAccessor());
        setupSwitch();
        setupSoundListener();
        initSystemSettingButton();
        initAnalyticsClickListeners();
        initMediaPlayer();
        // The scheduler is used only by playSoundUri, to stop a file preview after a delay.
        taskScheduler = Locator.from(this).locate(UiTaskScheduler.class);
    }

    @Override
    protected PushFilterChangedObserver createFilterObserver() {
        return PushFilterChangedObserver.createGroupFiltersChangeObserver(getFiltersLoader());
    }

    @Override
    public void onFiltersLoaded(@NotNull FilterAccessor filterAccessor) {
        this.filterAccessor = filterAccessor;
        updateFiltrationSummary();
    }

    @Override
    public void onFiltersLoadingFailed() {
        createErrorReporter().withMessageResId(R.string.error_loading_push_filters).show();
    }

    public void removeAppPreferences(PreferenceScreen screen){
        removePreference(screen, "push_sound");
        removePreference(screen, "push_vibration");
        removePreference(screen, "push_dont_disturb");
    }

    public void removeSystemPreferences(PreferenceScreen screen){
        removePreference(screen, "push_system_setting");
    }

    /**
     * A key that isn't on the screen is skipped, so removing an absent preference does nothing.
     */
    public void removePreference(PreferenceScreen screen, String key){
        Preference pref = screen.findPreference(key);
        if (pref != null){
            screen.removePreference(pref);
        }
    }

    private void initSystemSettingButton() {
        setClickListener("push_system_setting", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Below Android O the click does nothing, because the per-app notification
                // settings action exists only from O; returning false lets the default click
                // handling continue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startActivity(intent);
                }
                return false;
            }
        });
    }

    /**
     * Returns true only when the device supports notification channels and its manufacturer is not
     * in the configured list. Example: on a channel-capable SDK, a device whose Build.MANUFACTURER
     * equals a listed name gets false, so app settings are shown; a device from an unlisted maker
     * gets true; any device without channel support gets false either way.
     */
    private boolean shouldUseSystemSettings(){
        Configuration.ManufacturerItem currentManufacturer = new Configuration.ManufacturerItem(Build.MANUFACTURER);
        for (Configuration.ManufacturerItem item : Locator.from(this).locate(ConfigurationRepository.class).getConfiguration().getManufacturers()){
            // Names are compared with equals, so matching is exact and case-sensitive.
            if (item.getName().equals(currentManufacturer.getName()) && SdkUtils.supportsNotificationChannels()){
                return false;
            }
        }
        return SdkUtils.supportsNotificationChannels();
    }

    @Analytics
    private void trackNotificationsMode(@Analytics.Param String value) {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("notifications", String.valueOf(value));
        // The event is logged only when this activity is not a DummyContext.
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getInstance(this).logEvent("Settings_Notifications_View", params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopSound must run before release, because it still calls isPlaying, stop and reset on
        // the player, and it cancels any pending auto-stop so that task can't reach the released
        // player.
        stopSound();
        mediaPlayer.release();
    }

    protected void setupSoundListener() {
        final Preference pushSound = findPreference("push_sound");
        // In system mode push_sound was removed in onCreate, so no listener is set.
        if (pushSound != null) {
            pushSound.setOnPreferenceChangeListener(soundPreferenceListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both steps run on every resume, so summaries and the enabled state reflect changes made
        // while another screen was in front.
        refreshPreferences();
        setPushEnabled(isPushEnabled(this));
    }

    private void refreshPreferences() {
        updateSummaries();
        if(needsPushScreenUpdate()) {
            updatePushScreen(findPreference("push"));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the do-not-disturb preference and its border times affect a summary here; other
        // keys are ignored.
        switch (key) {
            case "push_dont_disturb":
            case "push_border_from":
            case "push_border_to":
                updateSummaries();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a network the user's toggle is undone and a message is shown.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            getSwitchWidget().setChecked(!isChecked);
            showNoNetworkMessage(this);
            return;
        }

        // Likewise, the toggle is undone when push is not registered, because there is nothing to
        // enable or disable.
        if (!isPushRegistered()) {
            getSwitchWidget().setChecked(!isChecked);
            showPushNotRegisteredMessage(getApplicationContext());
            return;
        }

        // The preference screen follows the switch before the base class and applyPushEnabled
        // handle the change, and analytics is told the final state.
        findPreference("push").setEnabled(isChecked);
        super.onCheckedChanged(buttonView, isChecked);
        applyPushEnabled(isChecked);
        NotificationAnalyticsManager manager = Locator.from(this).locate(NotificationAnalyticsManager.class);
        if (isChecked) {
            manager.onNotificationsEnabled();
        } else {
            manager.onNotificationsDisabled();
        }
    }

    private void updateFiltrationSummary() {
        Preference filterPreference =
                getPreferenceScreen().findPreference("push_filtration_screen");
        // The filter preference is looked up without a null check, so it must exist in the XML;
        // its summary shows whether filtering is on, and its intent carries the accessor so a tap
        // opens the filter screen with the current filters.
        filterPreference.setSummary(getFilterStateSummary(filterAccessor.isEnabled(), this));
        Intent intent = new Intent(this, PushFilterSettingsActivity.class);
        intent.putExtra("filters", filterAccessor);
        filterPreference.setIntent(intent);
    }

    private void updateSummaries() {
        Preference doNotDisturbPreference = findPreference("push_dont_disturb");
        // This preference is null in system mode, where onCreate removed it.
        if(doNotDisturbPreference != null) {
            doNotDisturbPreference.setSummary(
                    getDoNotDisturbSummary(getPreferenceScreen().getSharedPreferences(), this));
        }
        // Notifying the root adapter redraws the list so a changed summary actually appears.
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("push");
        ((BaseAdapter) preferenceScreen.getRootAdapter()).notifyDataSetChanged();
    }

    private void setPushEnabled(boolean isEnabled) {
        findPreference("push").setEnabled(isEnabled);
    }

    /**
     * Opens a browser to choose a sound file.
     */
    public void pickSoundFile() {
        // Runtime permission checks apply from Android M; older versions open the browser
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<Permission> permissions = new ArrayList<>();
            permissions.add(Permission.WRITE_EXTERNAL_STORAGE);
            try {
                // check throws when the permission is missing, which sends control to the request
                // below; onRequestPermissionsResult then opens the browser once it is granted.
                new PermissionAccess(this, permissions).check();
                openSoundFileBrowser();

            } catch (PermissionAccess.PermissionException e) {
                requestPermissions(Permission.permissionsToNames(this, permissions),
                        RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id());
            }
        } else {
            openSoundFileBrowser();
        }
    }

    private void openSoundFileBrowser() {
        Intent intent = new Intent(this, MailFileBrowserActivity.class);
        // The browser is set to pick files, not folders, one at a time, showing only directories
        // and audio types; the choice comes back in onActivityResult under GET_SOUND_FILE.
        intent.putExtra("extra_only_folder", false);
        intent.putExtra("extra_file_filter", new AudioFileFilter());
        intent.putExtra("EXT_SELECTION_COUNT", 1);
        startActivityForResult(intent, RequestCode.GET_SOUND_FILE.id());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single-permission result for external storage that was granted opens the browser;
        // the request code is not checked.
        if (permissions.length == 1
                && Permission.WRITE_EXTERNAL_STORAGE.getName().equals(permissions[0])
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openSoundFileBrowser();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful sound-file picks are handled; every other result goes straight to the
        // base class below.
        if (resultCode == RESULT_OK && requestCode == RequestCode.GET_SOUND_FILE.id()) {
            final ArrayList<String> fileSet =
                    data.getStringArrayListExtra("EXT_FILE_SET");

            // When several paths come back, only the first is used.
            if (!fileSet.isEmpty()) {
                String filePath = fileSet.get(0);
                File file = new File(filePath);
                NotificationSound notificationSound = new NotificationSound();

                // Checks run in order and stop at the first failure: the file is verified first,
                // then its size, then whether it can be played; only after all three pass is it
                // stored as the sound.
                if (!notificationSound.verifySoundFile(file)) {
                    createErrorReporter().withMessageResId(R.string.push_sound_file_not_found).show();
                } else if (!notificationSound.verifySoundSize(file)) {
                    String errorMessage = String.format(getString(R.string.push_sound_unsupported_size), 1);
                    createErrorReporter().withMessage(errorMessage).show();
                } else if (!notificationSound.verifyCanBePlayed(this, file)) {
                    createErrorReporter().withMessageResId(R.string.push_sound_file_not_found).show();
                } else if (notificationSound.setSoundFile(this, file)) {
                    NotificationSoundPreference sound =
                            (NotificationSoundPreference) findPreference("push_sound");
                    // The preference is set to FILE and the shared listener is called directly, so
                    // the stored file is previewed just as if the user had chosen FILE.
                    String filePreference = NotificationSound.Sound.FILE.toString();
                    sound.setValue(filePreference);
                    soundPreferenceListener.onPreferenceChange(sound, filePreference);
                }
            }
        }
        // The base class is called for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private BaseAppReporter.Builder createErrorReporter() {
        // Errors show in a snackbar held by this activity.
        return AppReporter.getInstance(getApplicationContext())
                .createBuilder()
                .withSnackbarHolder(this);
    }

    /**
     * Reads the stored mode name and maps it with valueOf; SILENT is used when nothing is stored,
     * and a stored name that matches no constant makes valueOf throw IllegalArgumentException.
     */
    public static BaseSettingsActivity.PushDisturbMode getDisturbMode(Context context) {
        return BaseSettingsActivity.PushDisturbMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("prefs_key_push_disturb_mode", BaseSettingsActivity.PushDisturbMode.SILENT.toString()));
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // Previews play on the ring stream.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
    }

    /**
     * Returns the player to its idle state and cancels a pending auto-stop; both playback paths
     * call it before setting a new data source, and EMPTY uses it to silence a preview.
     */
    private void stopSound() {

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (cancellationToken != null) {
            cancellationToken.cancel();
        }

        // reset runs even when nothing was playing, because setDataSource is only allowed in the
        // idle state.
        mediaPlayer.reset();
    }

    private void startPlayback() throws IOException {
        // prepare runs synchronously on the calling thread and throws IOException when the source
        // can't be read.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    /**
     * Each listener logs one Notifications_Action event with its own Action value and returns
     * false, so the preference keeps its normal click behavior.
     */
    private void initAnalyticsClickListeners() {
        setClickListener("push_sound", new Preference.OnPreferenceClickListener() {
            @Analytics
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PushSettingsActivity activity = PushSettingsActivity.this;
                final Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("Action", String.valueOf("Sound"));
                if (!((Object) activity instanceof DummyContext)) {
                    AnalyticsLogger.getInstance(activity).logEvent("Notifications_Action", params);
                }
                return false;
            }
        });

        setClickListener("push_vibration", new Preference.OnPreferenceClickListener() {
            @Analytics
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PushSettingsActivity activity = PushSettingsActivity.this;
                final Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("Action", String.valueOf("Vibration"));
                if (!((Object) activity instanceof DummyContext)) {
                    AnalyticsLogger.getInstance(activity).logEvent("Notifications_Action", params);
                }
                return false;
            }
        });

        // This preference is used directly, so push_filtration_screen must exist; the other two
        // keys may be absent in system mode and therefore go through setClickListener.
        findPreference("push_filtration_screen")
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Analytics
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        PushSettingsActivity activity = PushSettingsActivity.this;
                        final Map<String, String> params = new LinkedHashMap<String, String>();
                        params.put("Action", String.valueOf("Filter"));
                        if (!((Object) activity instanceof DummyContext)) {
                            AnalyticsLogger.getInstance(activity).logEvent("Notifications_Action", params);
                        }
                        return false;
                    }
                });
    }

    private void setClickListener(String key, Preference.OnPreferenceClickListener clickListener) {
        Preference pref = findPreference(key);
        if (pref != null) {
            pref.setOnPreferenceClickListener(clickListener);
        }
    }

    /**
     * The filter is Serializable because it travels to the file browser as an intent extra;
     * directories are accepted so the user can navigate into them.
     */
    private static class AudioFileFilter implements FileFilter, Serializable {

        private static final long serialVersionUID = -2541780129283031281L;

        @Override
        public boolean accept(File file) {
            String extension = FileUtils.getFileExtension(file.getName());
            return file.isDirectory() || FileBrowserMimetypeFactory.isAudioMime(extension);
        }

    }

    /**
     * Handles every sound choice: FILE previews the stored custom file for up to ten seconds and
     * falls back to the default sound when it can't be played; EMPTY stops any preview; any other
     * value plays its raw resource.
     */
    private class PushSoundPreferenceListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // The new value must be the name of a Sound constant, or valueOf throws.
            NotificationSound.Sound sound = NotificationSound.Sound.valueOf((String) newValue);

            if (sound == NotificationSound.Sound.FILE) {
                NotificationSound notificationSound = new NotificationSound();
                boolean isSuccessfully = playSoundUri(sound);
                if(!isSuccessfully) {
                    createErrorReporter().withMessageResId(R.string.push_sound_file_not_found).show();
                    sound = notificationSound.getDefaultSound(PushSettingsActivity.this);
                    playSound(sound);
                }
            } else if (sound == NotificationSound.Sound.EMPTY) {
                stopSound();
            } else {
                playSound(sound);
            }

            ((NotificationSoundPreference)findPreference("push_sound")).setValue(sound.toString());

            // The preference value was set just above, to the default sound when the file failed,
            // so false stops the framework from also storing newValue.
            return false;
        }

        private void playSound(NotificationSound.Sound sound) {
            try {
                stopSound();

                // When no descriptor is returned, nothing plays and no error is shown.
                AssetFileDescriptor afd = getResources().openRawResourceFd(sound.getRawId());
                if (afd != null) {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    startPlayback();
                }

            } catch (IOException ex) {
                // An IO failure is only logged; the chosen sound is still stored by the caller.
                log.e("pushSoundPreference changed", ex);
            }
        }
        /**
         * Returns false when the file's data source can't be set or prepared, so the caller can
         * fall back to the default sound.
         */
        private boolean playSoundUri(NotificationSound.Sound sound) {
            NotificationSound notificationSound = new NotificationSound();

            stopSound();

            try {
                mediaPlayer.setDataSource(getApplicationContext(),
                        notificationSound.getSoundUri(PushSettingsActivity.this, sound));
                // The auto-stop is scheduled only after playback starts, and its token is kept so
                // a later stopSound from any path cancels it.
                startPlayback();
                // stop the preview automatically after ten seconds
                cancellationToken = taskScheduler.schedule(10 * 1000L, new Runnable() {
                    @Override
                    public void run() {
                        stopSound();
                    }
                });
            } catch (IOException e) {
                log.d("Cannot set media player data source", e);
                return false;
            }
            return true;
        }
    }
}
