/*
 * Builds a NotificationsSettingsState snapshot of the notification settings and reports it to
 * analytics only when it differs from the last reported snapshot, which is kept in memory.
 * syncState first compares the OS-level permission with the previous snapshot, so that flips are
 * logged as enable or disable events with from=system. It then gathers the in-app switch, the OS
 * permission and channel state, the notification volume, the sound setting, channel importance and
 * the push filter states. The filter checks run database commands through the given
 * ExecutorSelector and block the calling thread on each future. User toggles are logged separately
 * by onNotificationsEnabled and onNotificationsDisabled with from=app.
 */
package ru.pelraro.logic.analytics;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;
import androidx.core.app.NotificationManagerCompat;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetAllSenderFiltersDbCmd;
import ru.pelraro.data.cmd.database.GetFilterByTypeCommand;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NotificationSound;

/**
 * An implementation of {@link NotificationAnalyticsManager}
 */
@LogConfig(logLevel = Level.D, logTag = "MailNotificationsManagerImpl")
public class NotificationAnalyticsManagerImpl implements NotificationAnalyticsManager {

    private final Log log = Log.getLog(NotificationAnalyticsManagerImpl.class);

    private Context context;
    private NotificationManager notificationManager;

    /**
     * The snapshot last sent to analytics. It is null until the first syncState, so the first sync
     * always reports, and checkNotificationStateChange logs no system event that time.
     */
    private NotificationsSettingsState lastState;
    /**
     * An in-memory override that is never persisted; once set true, isFirstUsage returns true
     * whatever the preference holds.
     */
    private boolean firstUsage = false;

    public NotificationAnalyticsManagerImpl(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void syncState(ExecutorSelector executorSelector) {

        // Must run before lastState is replaced, because it compares the current OS permission
        // with the previous snapshot's system flag.
        checkNotificationStateChange();

        // areNotificationsAllowed runs again here and inside isFullyEnabled. The four
        // selector-based checks each run database commands and wait for them.
        NotificationsSettingsState newState = new NotificationsSettingsState(isInAppNotificationsEnabled(),
                areNotificationsAllowed(),
                isFullyEnabled(),
                isFirstUsage(),
                isSoundAudible(),
                getSoundSetting(),
                isHighImportanceEnabled(),
                hasMutedSenders(executorSelector),
                hasFolderFilterEnabled(executorSelector),
                hasSocialFilterEnabled(executorSelector),
                hasServiceFilterEnabled(executorSelector));

        // Unchanged settings send nothing: two syncs with no setting changed in between report
        // only once.
        if (!newState.equals(lastState)) {
            lastState = newState;
            lastState.sendToAnalytics(context);
        }
    }

    @Analytics
    @Override
    public void onNotificationsDisabled() {
        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("from", String.valueOf("app"));
        params.put("firstUsage", String.valueOf(isFirstUsage()));
        // Logging is skipped when the context is a DummyContext; the two onNotifications*BySystem
        // methods below use the same pattern with from=system.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("NotificationsDisable_Event", params);
        }
    }

    @Analytics
    @Override
    public void onNotificationsEnabled() {
        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("from", String.valueOf("app"));
        params.put("firstUsage", String.valueOf(isFirstUsage()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("NotificationsEnabled_Event", params);
        }
    }

    @Keep
    private Context getContext() {
        return context;
    }

    private boolean isInAppNotificationsEnabled() {
        return BaseSettingsActivity.isNotificationsEnabled(context);
    }

    private String getSoundSetting() {
        // From Android O, sound is set per channel, so only the marker "post-o" is reported.
        // Earlier versions compare the chosen sound's summary with the "no sound" string and
        // report "true" or "false" as text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return "post-o";
        } else {
            NotificationSound notificationSound = new NotificationSound();
            return !notificationSound.getSound(context).getSummary(context).equals(context.getResources().getString(R.string.sound_no)) ? "true" : "false";
        }
    }

    private boolean isHighImportanceEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Returns true as soon as any channel in the new-message group has at least default
            // importance. It returns false when none do, including when the group has no channels.
            for (NotificationChannel channel: notificationManager.getNotificationChannels()){
                if ("new_message_channel_group_id".equals(channel.getGroup())) {
                    if (channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            int importance = NotificationManagerCompat.from(context).getImportance();
            // Before O, the app-wide importance counts as enabled when it is default or
            // unspecified; any other value gives false.
            return importance == NotificationManager.IMPORTANCE_DEFAULT || importance == NotificationManagerCompat.IMPORTANCE_UNSPECIFIED;
        }
    }

    private boolean hasFolderFilterEnabled(ExecutorSelector executorSelector) {
        // There are two gates: the FOLDER group filter must be on in the loaded FilterAccessor,
        // then at least one stored FOLDER filter must have state true. A failure in either query
        // is logged and gives false. The social and service checks below repeat this with their
        // own type.
        boolean enabledFilter = hasEnabledFilter(PushFilter.Type.FOLDER, executorSelector);
        if (enabledFilter) {
            GetFilterByTypeCommand getFilterByTypeCommand = new GetFilterByTypeCommand(context, PushFilter.Type.FOLDER);
            try {
                // get() blocks until the database command completes on the selected executor.
                AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) getFilterByTypeCommand.execute(executorSelector).get();
                List<PushFilterEntity> filtersList = response.getItems();
                if (filtersList != null) {
                    for (PushFilterEntity item : filtersList) {
                        if (item.getState()) {
                            return true;
                        }
                    }
                }
            } catch (InterruptedException | ExecutionException e) {
                log.e("Failed get folder filter settings", e);
            }
        }
        return false;
    }

    private boolean hasSocialFilterEnabled(ExecutorSelector executorSelector) {
        boolean enabledFilter = hasEnabledFilter(PushFilter.Type.SOCIAL, executorSelector);
        if (enabledFilter) {
            GetFilterByTypeCommand getFilterByTypeCommand = new GetFilterByTypeCommand(context, PushFilter.Type.SOCIAL);
            try {
                AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) getFilterByTypeCommand.execute(executorSelector).get();
                List<PushFilterEntity> filtersList = response.getItems();
                if (filtersList != null) {
                    for (PushFilterEntity item : filtersList) {
                        if (item.getState()) {
                            return true;
                        }
                    }
                }
            } catch (InterruptedException | ExecutionException e) {
                log.e("Failed get social filter settings", e);
            }
        }
        return false;
    }

    private boolean hasServiceFilterEnabled(ExecutorSelector executorSelector) {
        boolean enabledFilter = hasEnabledFilter(PushFilter.Type.SERVICE, executorSelector);
        if (enabledFilter) {
            GetFilterByTypeCommand getFilterByTypeCommand = new GetFilterByTypeCommand(context, PushFilter.Type.SERVICE);
            try {
                AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) getFilterByTypeCommand.execute(executorSelector).get();
                List<PushFilterEntity> filtersList = response.getItems();
                if (filtersList != null) {
                    for (PushFilterEntity item : filtersList) {
                        if (item.getState()) {
                            return true;
                        }
                    }
                }
            } catch (InterruptedException | ExecutionException e) {
                log.e("Failed get new letters filter settings", e);
            }
        }
        return false;
    }

    private boolean hasMutedSenders(ExecutorSelector executorSelector) {
        // Muted senders are queried only when the configuration's debug logging flag is on;
        // otherwise they are always reported as false.
        if (!ConfigurationRepository.getInstance(context).getConfiguration().isDebugLoggingEnabled()) {
            return false;
        }
        final GetAllSenderFiltersDbCmd getAllSenderFiltersCmd = new GetAllSenderFiltersDbCmd(context);
        try {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) getAllSenderFiltersCmd.execute(executorSelector).get();
            List<?> filters = response.getItems();
            // Any stored sender filter at all counts as having muted senders; a null or empty list
            // gives false.
            if (filters != null && filters.size() > 0) {
                return true;
            }

        } catch (InterruptedException | ExecutionException e) {
            log.e("Failed get number of muted users for analytics", e);
        }
        return false;
    }

    /**
     * Loads the whole filter set and needs both the master switch (isEnabled) and the group filter
     * for the given type to be on. A response carrying an exception, or a payload that is not a
     * FilterAccessor, gives false.
     */
    private boolean hasEnabledFilter(PushFilter.Type type, ExecutorSelector executorSelector) {
        LoadFiltersDbCommand loadFiltersCmd = new LoadFiltersDbCommand(context);
        try {
            AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> response = (AsyncDbHandler.CommonResponse) loadFiltersCmd.execute(executorSelector).get();
            if (!response.hasException()) {
                Object payload = response.getPayload();
                if (payload instanceof FilterAccessor) {
                    FilterAccessor filterAccessor = (FilterAccessor) payload;
                    if (filterAccessor.isEnabled() && filterAccessor.getGroupFilter(type).getState()) {
                        return true;
                    }
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            log.e("Failed get number of muted users for analytics", e);
        }
        return false;
    }

    private boolean areNotificationsAllowed() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // An OS-level block of the app's notifications overrides every channel setting.
        if (!notificationManager.areNotificationsEnabled()) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Blocking a whole channel group is checked only from P; on O, only channel importance
            // is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                for (NotificationChannelGroup group: this.notificationManager.getNotificationChannelGroups()) {
                    if ("new_message_channel_group_id".equals(group.getId()) && group.isBlocked()) {
                        return false;
                    }
                }
            }

            for (NotificationChannel channel: this.notificationManager.getNotificationChannels()) {
                // A single new-message channel set to IMPORTANCE_NONE makes the whole result
                // false, even if the group's other channels are enabled.
                if ("new_message_channel_group_id".equals(channel.getGroup()) && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isFullyEnabled() {
        return isInAppNotificationsEnabled() && areNotificationsAllowed();
    }

    private boolean isSoundAudible() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A notification volume of zero counts as inaudible; any positive level counts as audible.
        return audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) > 0;
    }

    private void checkNotificationStateChange() {
        boolean newState = areNotificationsAllowed();
        // Logs one event per flip of the OS permission between syncs. For example, allowed in the
        // last snapshot and blocked now logs NotificationsDisable_Event with from=system. Nothing
        // is logged while lastState is null.
        if (lastState != null && newState != lastState.getEnabledSystem()) {
            if (newState) {
                onNotificationsEnabledBySystem();
            } else {
                onNotificationsDisabledBySystem();
            }
        }
    }

    @Analytics
    private void onNotificationsDisabledBySystem() {
        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("from", String.valueOf("system"));
        params.put("firstUsage", String.valueOf(isFirstUsage()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("NotificationsDisable_Event", params);
        }
    }

    @Analytics
    private void onNotificationsEnabledBySystem() {
        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("from", String.valueOf("system"));
        params.put("firstUsage", String.valueOf(isFirstUsage()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("NotificationsEnabled_Event", params);
        }
    }

    @Override
    public boolean isFirstUsage() {
        // With the preference absent, the default is true, so the app counts as in first usage
        // until "app_first_launch" is stored as false.
        return firstUsage || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("app_first_launch", true);
    }

    @Override
    public void setFirstUsage(boolean firstUsage) {
        this.firstUsage = firstUsage;
    }
}
