/*
 * Sends one AppLaunch_State analytics event describing the app's state the first time the app
 * comes to the foreground. As a visibility listener it receives onForeground with the current
 * activity, uses a flag to act only once per instance, and evaluates each probe method in argument
 * order against that activity: orientation, active mailbox count and domains, thread and
 * meta-thread settings, notifications, ads, phone-state permission, design flag and theme.
 * sendAppLaunchState turns every value into a string with String.valueOf and logs the map unless
 * the context is a DummyContext.
 */
package ru.pelraro.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.util.DomainUtils;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

public class AppStartStatisticSender implements StackedActivityLifecycleHandler.AppVisibilityListener {

    /**
     * Set before the event is built and never reset, so later foreground transitions of the same
     * instance send nothing.
     */
    private Boolean sent = false;

    @Analytics
    private void sendAppLaunchState(Context context,
                                    @Analytics.Param String orientationStr,
                                    @Analytics.Param int accountsCount,
                                    @Analytics.Param String accountsDomains,
                                    @Analytics.Param boolean threadOn,
                                    @Analytics.Param Boolean notificationsEnabled, @Analytics.Param String advertisingOn, @Analytics.Param String metaThread, @Analytics.Param boolean phonePermission, @Analytics.Param String designType, @Analytics.Param String nightTheme) {
        // LinkedHashMap keeps the keys in insertion order in the logged event.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Orientation", String.valueOf(orientationStr));
        map.put("Mailboxes_connected", String.valueOf(accountsCount));
        map.put("Mailboxes_domains", String.valueOf(accountsDomains));
        map.put("Threads", String.valueOf(threadOn));
        map.put("areNotificationsEnabled", String.valueOf(notificationsEnabled));
        map.put("Ad", String.valueOf(advertisingOn));
        map.put("metathread", String.valueOf(metaThread));
        map.put("PhonePermission", String.valueOf(phonePermission));
        map.put("Design", String.valueOf(designType));
        map.put("NightTheme", String.valueOf(nightTheme));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.eventLogger(context).log("AppLaunch_State", map);
        }
    }

    @Keep
    private String getOrientationStr(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Every value other than portrait, including undefined or square, is reported as
        // Landscape.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape";
    }

    @Keep
    private int getAccountsCount(Context context) {
        Locator locator = Locator.from(context);
        CommonDataManager dataManager = locator.locate(CommonDataManager.class);

        // Counts only active profiles, the same set the domain and thread probes iterate.
        return dataManager.getActiveProfiles().size();
    }

    @Keep
    private String getAccountsDomains(Context context) {
        List<String> domains = new ArrayList<>();
        for (MailboxProfile profile : Locator.from(context).locate(CommonDataManager.class).getActiveProfiles()) {
            domains.add(DomainUtils.extractDomain(profile.getLogin()));
        }
        // One domain per active profile joined with commas and no spaces, duplicates kept; with no
        // active profiles the result is an empty string.
        return TextUtils.join(",", domains);
    }

    @Keep
    private boolean isThreadsEnabled(Context context) {
        // Stays false when there are no active profiles; otherwise each iteration overwrites it,
        // so the value is the last profile's setting.
        boolean threadsEnabled = false;
        for (MailboxProfile profile : Locator.from(context).locate(CommonDataManager.class).getActiveProfiles()) {
            threadsEnabled = ThreadPreferenceActivity.isThreadEnabled(context, profile);
        }
        return threadsEnabled;
    }

    @Nullable
    @Keep
    public Boolean areNotificationsEnabled(Context context) {
        // Below API 24 the method returns null, which sendAppLaunchState records as the string
        // "null".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return null;
    }

    @Keep
    private String isAdvertisingEnabled(Context context) {
        return BaseSettingsActivity.isAdsEnabled(context) ? "on" : "off";
    }

    @Keep
    private String isMetaThreadsEnabled(Context context) {
        MailboxProfile profile = Locator.from(context).locate(CommonDataManager.class).getMailboxContext().getProfile();
        // Yields "false" when the mailbox context has no current profile, so the setting is never
        // read with a null profile.
        return String.valueOf(profile != null && ThreadPreferenceActivity.isMetaThreadEnabled(context, profile));
    }

    @Keep
    private boolean isReadPhoneStatePermissionGranted(Context context) {
        return Permission.READ_PHONE_STATE.isGranted(context);
    }

    @Keep
    private String getDesignType(Context context) {
        CommonDataManager commonDataManager = CommonDataManager.getInstance(context);
        return commonDataManager.isFeatureEnabled(MailFeature.leelooDesignFeature, context) ? "new" : "old";
    }

    private String getThemeName(Context context) {
        DarkThemeUtils.DarkThemeSetting darkThemeSetting = new DarkThemeUtils(context).getSavedSetting();
        boolean isDarkThemeActive = DarkThemeUtils.isDarkThemeActive(context);

        // An explicit saved light or dark choice wins; any other saved setting falls back to
        // whether dark theme is currently active, giving systemActive or systemInactive.
        if (darkThemeSetting == DarkThemeUtils.DarkThemeSetting.LIGHT) {
            return "light";
        } else if (darkThemeSetting == DarkThemeUtils.DarkThemeSetting.DARK) {
            return "dark";
        } else {
            if (isDarkThemeActive) {
                return "systemActive";
            } else {
                return "systemInactive";
            }
        }
    }

    @Override
    public void onForeground(Activity activity) {
        if (!this.sent) {
            // The flag is raised before the probes run, so if one of them throws, the event is not
            // retried on the next foreground.
            this.sent = true;
            sendAppLaunchState(
                    activity,
                    getOrientationStr(activity),
                    getAccountsCount(activity),
                    getAccountsDomains(activity),
                    isThreadsEnabled(activity),
                    areNotificationsEnabled(activity),
                    isAdvertisingEnabled(activity),
                    isMetaThreadsEnabled(activity),
                    isReadPhoneStatePermissionGranted(activity),
                    getDesignType(activity),
                    getThemeName(activity)
            );
        }
    }

    /**
     * Background transitions are ignored, and the one-shot flag is not cleared here.
     */
    @Override
    public void onBackground(Activity activity) {
    }
}
