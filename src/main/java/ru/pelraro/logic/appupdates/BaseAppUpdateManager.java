/*
 * Keeps the in-app update bookkeeping in the app's default shared preferences and sends analytics
 * events about the update dialog and installation. Instance methods read and write a dialog show
 * counter, the time of the last show and the name of the started flow type. The static helpers
 * reach the same keys through a passed Context, so the post-install cleanup can run without a
 * manager instance. The package-visible rule field is set by a subclass once a rule matches, and
 * every instance event reports that rule's name, or "unknown" without one, together with the
 * current show count. No event is sent when the context is a DummyContext.
 */
package ru.pelraro.logic.appupdates;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;

/**
 * The class provides common functionality for {@link AppUpdateManager} implementations and logs
 * analytics events of in-app updates.
 */
public abstract class BaseAppUpdateManager implements AppUpdateManager {

    /**
     * Parameter keys put into every instance analytics event; the KEY_ constants below are
     * preference keys shared with the static helpers at the end of the class.
     */
    private static final String HOLDER_RULE_NAME = "RuleName";
    private static final String HOLDER_SHOW_DIALOG_COUNTER = "ShowUpdateDialogCounter";
    private static final String KEY_SHOW_UPDATE_DIALOG_COUNT = "show_update_dialog_count";
    /**
     * Holds the name of the started flow type; an empty string means no flow is recorded.
     */
    private static final String KEY_START_UPDATE_FLOW = "start_update_app_flow";
    private static final String KEY_LAST_SHOW_UPDATE_DIALOG_TIME = "last_show_update_dialog_time";
    private static final String KEY_NEW_APP_VERSION_TIME = "time_new_app_version";
    /**
     * Default shared preferences of the given context, the same store the static helpers open.
     */
    private final SharedPreferences prefs;

    /**
     * Rule currently in effect; null until a subclass assigns a match, and read by
     * saveStartedFlow, dismissUpdateDialog and every instance analytics event.
     */
    @Nullable
    AppUpdateRule rule;
    private final Context context;

    BaseAppUpdateManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Provides application context.
     *
     * @return instance of {@link Context}
     */
    @Keep
    public Context getContext() {
        return context;
    }

    /**
     * Get count of dialog showing
     *
     * @return value of dialog showing
     */
    public long getShowUpdateDialogCount() {
        // Defaults to 0 when nothing is stored, and reads 0 again after handleInstalledUpdate
        // resets the counter.
        return prefs.getLong(KEY_SHOW_UPDATE_DIALOG_COUNT, 0);
    }

    /**
     * Provides last time of dialog showing
     *
     * @return the last time of update dialog showing
     */
    public long getLastShowUpdateDialogTime() {
        // 0 means no show has been recorded, so interval checks built on this value treat the
        // dialog as never shown.
        return prefs.getLong(KEY_LAST_SHOW_UPDATE_DIALOG_TIME, 0);
    }

    /**
     * Get the type of the last update flow type
     *
     * @return string type of update flow
     */
    public String getStartedFlow() {
        // Returns "" when no flow is recorded; a non-empty value is what marks an update as
        // started.
        return prefs.getString(KEY_START_UPDATE_FLOW, "");
    }

    /**
     * Save user flow type to the preferences
     */
    public void saveStartedFlow() {
        // Stores the enum name of the rule's flow type, for example IMMEDIATE; with no rule it
        // stores "", which reads back the same as no recorded flow.
        prefs.edit().putString(KEY_START_UPDATE_FLOW, rule != null ? rule.getFlowType().name() : "").apply();
    }


    /**
     * Increment count of dialog showing
     */
    void incrementDialogCount() {
        // Count and timestamp go through one editor, so both change together; apply() updates the
        // in-memory values at once and writes to disk in the background. Example: a stored count
        // of 2 becomes 3 and the last-show time becomes now.
        prefs.edit()
                .putLong(KEY_SHOW_UPDATE_DIALOG_COUNT, getShowUpdateDialogCount() + 1)
                .putLong(KEY_LAST_SHOW_UPDATE_DIALOG_TIME, System.currentTimeMillis())
                .apply();
    }

    /**
     * Provides the saved install time of the new application version.
     *
     * @return the saved time or 0
     */
    long getNewVersionTime() {
        // Returns 0 when the key is absent.
        return prefs.getLong(KEY_NEW_APP_VERSION_TIME, 0);
    }

    /**
     * Distinguishes the reason of dialog dismiss and logs {@link #logDialogCancelled()},
     * {@link #logNotNow()} events.
     */
    public void dismissUpdateDialog() {
        // A null rule or any flow other than IMMEDIATE counts as a "not now" choice; only a
        // dismissed IMMEDIATE dialog is logged as a cancel.
        if (rule == null || rule.getFlowType() != AppUpdateFlowType.IMMEDIATE) {
            logNotNow();
        } else {
            logDialogCancelled();
        }
    }

    /**
     * Reports the counter as currently stored, so it includes any increment made when update info
     * was fetched.
     */
    @Analytics
    void logDialogShown() {
        Context context = getContext();
        // A LinkedHashMap keeps the parameters in insertion order: rule name first, then show
        // count.
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HOLDER_RULE_NAME, String.valueOf(getRuleName()));
        params.put(HOLDER_SHOW_DIALOG_COUNTER, String.valueOf(getShowUpdateDialogCount()));
        // The parameters are built either way, but the event is sent only for a context that is
        // not a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_Dialog_shown_View", params);
        }
    }

    /**
     * Public so UI code outside the package can report the update button tap; it sends the same
     * two parameters as the other instance events.
     */
    @Analytics
    public void logUpdateButtonClicked() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HOLDER_RULE_NAME, String.valueOf(getRuleName()));
        params.put(HOLDER_SHOW_DIALOG_COUNTER, String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_click_update_btn_Action", params);
        }
    }

    /**
     * Called by the subclass when Play reports the download as finished.
     */
    @Analytics
    void logUpdateDownloaded() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HOLDER_RULE_NAME, String.valueOf(getRuleName()));
        params.put(HOLDER_SHOW_DIALOG_COUNTER, String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_downloaded_Event", params);
        }
    }

    /**
     * Called at the start of completeUpdate, before completion is requested.
     */
    @Analytics
    void logReinstallStarted() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HOLDER_RULE_NAME, String.valueOf(getRuleName()));
        params.put(HOLDER_SHOW_DIALOG_COUNTER, String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_start_reinstall_app_Action", params);
        }
    }

    /**
     * Public counterpart for a reload tap coming from the UI.
     */
    @Analytics
    public void logReloadClicked() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HOLDER_RULE_NAME, String.valueOf(getRuleName()));
        params.put(HOLDER_SHOW_DIALOG_COUNTER, String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_click_reload_app_Action", params);
        }
    }

    /**
     * Sent when the visibility listener sees the app move to the background and triggers
     * completion.
     */
    @Analytics
    void logBackgroundReload() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HOLDER_RULE_NAME, String.valueOf(getRuleName()));
        params.put(HOLDER_SHOW_DIALOG_COUNTER, String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_bg_reload_app_Action", params);
        }
    }

    /**
     * Sent from the failure callback of the completion request.
     */
    @Analytics
    void logInstallFailure() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HOLDER_RULE_NAME, String.valueOf(getRuleName()));
        params.put(HOLDER_SHOW_DIALOG_COUNTER, String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_install_failure_Error", params);
        }
    }

    /**
     * Sent from the success callback of the completion request.
     */
    @Analytics
    void logInstallSuccess() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HOLDER_RULE_NAME, String.valueOf(getRuleName()));
        params.put(HOLDER_SHOW_DIALOG_COUNTER, String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_install_success_Error", params);
        }
    }

    /**
     * Private; reached only through dismissUpdateDialog.
     */
    @Analytics
    private void logNotNow() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HOLDER_RULE_NAME, String.valueOf(getRuleName()));
        params.put(HOLDER_SHOW_DIALOG_COUNTER, String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_not_now_Action", params);
        }
    }

    @Analytics
    private void logDialogCancelled() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HOLDER_RULE_NAME, String.valueOf(getRuleName()));
        params.put(HOLDER_SHOW_DIALOG_COUNTER, String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_Dialog_cancel_Action", params);
        }
    }

    /**
     * Static and given its own context because handleInstalledUpdate has no instance; it sends an
     * empty parameter map since no rule or counter is available there.
     */
    @Analytics
    private static void logUpdateSuccess(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("InAppUpdate_Success_Event", params);
        }
    }

    @Keep
    private String getRuleName() {
        // A missing rule gives "unknown"; String.valueOf in the callers turns a rule's null name
        // into "null".
        return rule != null ? rule.getName() : "unknown";
    }

    int getVersionCode() {
        // Fixed value passed as the version code to the rule search and written to the update-info
        // log.
        return 28299;
    }

    /**
     * Resets the show counter and last-show time to 0 first, unconditionally; then, only if a
     * started flow was recorded, logs the success event and clears the flow, so the success is
     * logged once per recorded flow.
     */
    public static void handleInstalledUpdate(Context context) {
        clearDialogStats(context);
        String startedFlow = readStartedFlow(context);
        if (!TextUtils.isEmpty(startedFlow)) {
            logUpdateSuccess(context);
            clearStartedFlow(context);
        }
    }

    /**
     * Reads the same key as getStartedFlow, from the default preferences of the given context.
     */
    public static String readStartedFlow(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_START_UPDATE_FLOW, "");
    }

    private static void clearStartedFlow(Context context) {
        // Writes "" instead of removing the key; both read back as "" because of the default.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_START_UPDATE_FLOW, "").apply();
    }

    private static void clearDialogStats(Context context) {
        // Same keys and store as incrementDialogCount, so the next due check starts from a count
        // of 0 and no recorded show.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(KEY_SHOW_UPDATE_DIALOG_COUNT, 0)
                .putLong(KEY_LAST_SHOW_UPDATE_DIALOG_TIME, 0)
                .apply();
    }
}
