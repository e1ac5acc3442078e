/*
 * Builds a per-account settings screen with a threads checkbox and a meta-threads checkbox for
 * each mailbox, and offers static helpers that read and switch those options. A click does not
 * flip a box: its listener shows an in-progress summary, starts an asynchronous change through
 * CommonDataManager and returns false. When the stored value for that key later changes,
 * onSharedPreferenceChanged recomputes the effective state and sets the box. The command listeners
 * then clear the summary or report a failure. Each stored key is a fixed prefix followed by the
 * login, and extractLogin reverses that.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.helpers.HelpersRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;

@LogConfig(logLevel = Level.D, logTag = "ThreadPreferenceActivity")
public class ThreadPreferenceActivity extends BaseAccountPreferenceActivity {

    /**
     * A full key is the prefix plus the login, so login "user" gives
     * "prefs_key_threads_enabled_value_user". Neither prefix starts with the other, so a key can
     * match at most one of them.
     */
    private static final String THREAD_PREF_KEY_PATTERN = "prefs_key_threads_enabled_value_";
    private static final String META_THREAD_PREF_KEY_PATTERN = "prefs_key_meta_threads_enabled_value_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackMetaThreadsViewIfEnabled();
    }

    /**
     * Logs the view event once for each profile whose status is USE_UI_FLAG, so two such profiles
     * log it twice and none logs nothing.
     */
    private void trackMetaThreadsViewIfEnabled() {
        for (MailboxProfile profile : getCommonDataManager().getProfiles()) {
            if (getConfiguration().getMetaThreadStatus(profile.getLogin()) == Configuration.MetaThreadStatus.USE_UI_FLAG) {
                logMetaThreadsView();
            }
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.thread_preference_activity_title);
    }

    @Override
    protected void addProfileCategory(PreferenceScreen screen, MailboxProfile account, int accountsCount) {
        PreferenceCategory category = new PreferenceCategory(this);
        // With accountsCount 0 the category uses the layout without a top part; any other count
        // keeps the default layout.
        if (accountsCount == 0) {
            category.setLayoutResource(R.layout.pref_category_without_top);
        }
        category.setTitle(account.getLogin());
        screen.addPreference(category);
        addThreadPreference(category, account);
        // Every account has its meta-threads row, which onSharedPreferenceChanged finds by its key;
        // it is a toggle only for USE_UI_FLAG. Under FORCE_ENABLED the user has no toggle.
        addMetaThreadPreference(category, account);
        if (getConfiguration().getMetaThreadStatus(account.getLogin()) != Configuration.MetaThreadStatus.USE_UI_FLAG) {
            findPreference(getMetaThreadPrefKey(account)).setEnabled(false);
        }
    }

    @Analytics
    private void logMetaThreadsView() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Nothing is sent when this object is a DummyContext, and the event carries no parameters.
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getInstance(this).logEvent("metathreads_settings_View", params);
        }
    }

    @Analytics
    private void logMetaThreadsAction(@Analytics.Param Boolean enabled) {
        Map<String, String> params = new LinkedHashMap<>();
        // The evaluator maps true to "turnon" and false to "turnoff". isLogSkipped always returns
        // false, so only the DummyContext check can suppress the event.
        OptionStateEvaluator evaluator = new OptionStateEvaluator();
        params.put("action", String.valueOf(evaluator.format(enabled)));
        boolean isSkipped = evaluator.isLogSkipped();
        if (!((Object) this instanceof DummyContext) && !isSkipped) {
            AnalyticsLogger.getInstance(this).logEvent("metathreads_settings_Action", params);
        }
    }

    /**
     * Formats a Boolean option for analytics; a null value cannot be formatted because the ternary
     * unboxes it.
     */
    public static class OptionStateEvaluator implements LogEvaluator<Boolean> {

        @Override
        public String format(Boolean value) {
            return value ? "turnon" : "turnoff";
        }

        public boolean isLogSkipped() {
            return false;
        }
    }

    private Configuration getConfiguration() {
        return ConfigurationRepository.getInstance(getApplicationContext()).getConfiguration();
    }

    /**
     * Only accounts with the THREADS feature get a key and a change listener. For other accounts
     * the checkbox stays disabled and keyless, so it is not tied to a stored value and no key
     * lookup finds it.
     */
    private void addThreadPreference(PreferenceCategory category, MailboxProfile account) {
        CheckBoxPreference threadPreference = new CheckBoxPreference(this);
        if (supportsThreads(account)) {
            threadPreference.setKey(getThreadPrefKey(account));
            threadPreference.setOnPreferenceChangeListener(new ThreadPreferenceListener());
        } else {
            threadPreference.setEnabled(false);
        }
        threadPreference.setTitle(getString(R.string.prefs_threads_enabled));
        category.addPreference(threadPreference);
    }

    private void addMetaThreadPreference(PreferenceCategory category, MailboxProfile account) {
        CheckBoxPreference metaThreadPreference = new CheckBoxPreference(this);
        // The key is set before the feature check, unlike in addThreadPreference. Without the
        // feature the row is disabled and has no listener.
        metaThreadPreference.setKey(getMetaThreadPrefKey(account));
        if (supportsMetaThreads(account)) {
            metaThreadPreference.setOnPreferenceChangeListener(new MetaThreadPreferenceListener());
        } else {
            metaThreadPreference.setEnabled(false);
        }
        metaThreadPreference.setTitle(getString(R.string.prefs_meta_threads_enabled));
        category.addPreference(metaThreadPreference);
    }

    /**
     * Turns threads on for the current mailbox's login from outside this screen. On success the
     * listener requests an offline data sync, and on failure it shows an error message.
     */
    public static void enableThreads(Context context) {
        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        String currentLogin = dataManager.getMailboxContext().getProfile().getLogin();
        dataManager.runHelperUpdate(currentLogin, true, new ThreadEnablingCommandListener(context, currentLogin));
    }

    /**
     * Turns meta-threads on for the current profile; only a failure is reported, because the
     * success callback does nothing.
     */
    public static void enableMetaThreads(Context context) {
        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        MailboxProfile profile = dataManager.getMailboxContext().getProfile();
        dataManager.setMetaThreadsOption(true, profile.getLogin(), new MetaThreadEnablingCommandListener(context));
    }

    /**
     * The change goes through the threads helper update. The stored preference and the
     * checkbox update later, through onSharedPreferenceChanged.
     */
    public void setThreadEnabled(Context context, String login, boolean enable) {
        // ThreadPreferenceCommandListener runs the base success and failure handling and then
        // clears the in-progress summary on this screen's checkbox.
        CommonDataManager.getInstance(context).runHelperUpdate(login, enable,
                new ThreadPreferenceCommandListener(this, login));
    }

    public void setMetaThreadEnabled(Context context, String login, boolean enable) {
        getCommonDataManager().setMetaThreadsOption(enable, login, new MetaThreadPreferenceCommandListener(this, login));
        // The action is logged as soon as the request starts, so it records the requested value,
        // not the outcome.
        logMetaThreadsAction(enable);
    }

    public static boolean isThreadEnabledForCurrentUser(Context context) {
        return isThreadEnabled(context, CommonDataManager.getInstance(context).getMailboxContext().getProfile());
    }

    public static boolean isThreadEnabledForLogin(Context context, String email) {
        return isThreadEnabled(context, CommonDataManager.getInstance(context).findProfileByLogin(email));
    }

    public static boolean isThreadEnabled(Context context, MailboxProfile account) {
        // Both the THREADS feature and the stored flag must hold; a login with no stored value
        // reads as false.
        return supportsThreads(account) && isThreadPrefStored(context, account.getLogin());
    }

    public static boolean isThreadPrefStored(Context context, String login) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(buildThreadPrefKey(login), false);
    }

    public static boolean isMetaThreadEnabledForCurrentUser(Context context) {
        return isMetaThreadEnabled(context, CommonDataManager.getInstance(context).getMailboxContext().getProfile());
    }

    public static boolean isMetaThreadEnabled(Context context, MailboxProfile account) {
        String login = account.getLogin();
        Configuration.MetaThreadStatus status = ConfigurationRepository.getInstance(context).getConfiguration().getMetaThreadStatus(login);
        boolean option = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getMetaThreadPrefKey(account), false);
        // Without the feature the result is false. FORCE_ENABLED gives true whatever is stored,
        // USE_UI_FLAG gives the stored flag, and any other status gives false. For example,
        // USE_UI_FLAG with a stored true gives true, and FORCE_ENABLED with nothing stored also
        // gives true.
        return supportsMetaThreads(account) && (
                status == Configuration.MetaThreadStatus.FORCE_ENABLED
                || ((status == Configuration.MetaThreadStatus.USE_UI_FLAG) && option));
    }

    private static boolean supportsThreads(MailboxProfile profile) {
        // Builds a fresh BaseMailboxContext on each call only to ask for the feature.
        return new BaseMailboxContext(profile).hasFeature(MailFeature.THREADS);
    }

    private static boolean supportsMetaThreads(MailboxProfile profile) {
        return new BaseMailboxContext(profile).hasFeature(MailFeature.metaThreadsFeature);
    }

    public static String getThreadPrefKey(final MailboxProfile account) {
        return buildThreadPrefKey(account.getLogin());
    }

    public static String getMetaThreadPrefKey(final MailboxProfile account) {
        return buildMetaThreadPrefKey(account.getLogin());
    }

    public static String buildMetaThreadPrefKey(String login) {
        return META_THREAD_PREF_KEY_PATTERN + login;
    }

    public static String buildThreadPrefKey(String login) {
        return THREAD_PREF_KEY_PATTERN + login;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        final String login = extractLogin(key);
        // Keys that match neither prefix, or that carry an empty login, are ignored.
        if (!TextUtils.isEmpty(login)) {
            // Assumes a checkbox with this key is on the screen; the cast fails for any other
            // preference type.
            final CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
            final Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
            // The change listener is detached while the box is set from code and put back
            // afterwards, so the same object keeps handling clicks.
            pref.setOnPreferenceChangeListener(null);
            if (key.startsWith(THREAD_PREF_KEY_PATTERN)) {
                // The box shows the effective state computed from a profile built from the login
                // alone, not the raw stored boolean.
                pref.setChecked(isThreadEnabled(this, new MailboxProfile(login, null)));
            } else if (key.startsWith(META_THREAD_PREF_KEY_PATTERN)) {
                pref.setChecked(isMetaThreadEnabled(this, new MailboxProfile(login, null)));
            }
            pref.setOnPreferenceChangeListener(listener);
        }
    }

    @Nullable
    public static String extractLogin(String key) {
        // Returns the text after the matched prefix, so
        // "prefs_key_meta_threads_enabled_value_user" gives "user". A null key or any other key
        // gives null.
        if (key != null) {
            if (key.startsWith(THREAD_PREF_KEY_PATTERN)) {
                return key.substring(THREAD_PREF_KEY_PATTERN.length());
            } else if (key.startsWith(META_THREAD_PREF_KEY_PATTERN)) {
                return key.substring(META_THREAD_PREF_KEY_PATTERN.length());
            }
        }
        return null;
    }

    private class ThreadPreferenceListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            preference.setSummary(R.string.thread_preference_sync_in_progress);
            // This listener is only attached to keyed rows, so extractLogin yields the login here.
            setThreadEnabled(ThreadPreferenceActivity.this, extractLogin(preference.getKey()), (Boolean) newValue);
            // Returning false leaves the checkbox unchanged; it changes only when the stored value
            // does, through onSharedPreferenceChanged.
            return false;
        }
    }

    private class MetaThreadPreferenceListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            preference.setSummary(R.string.meta_thread_preference_sync_in_progress);
            // The double cast unboxes newValue, so a null value would throw.
            setMetaThreadEnabled(ThreadPreferenceActivity.this, extractLogin(preference.getKey()), (boolean) (Boolean) newValue);
            return false;
        }
    }

    private static class MetaThreadPreferenceCommandListener extends MetaThreadEnablingCommandListener {

        /**
         * A weak reference, so a pending callback does not keep the activity alive; if the
         * activity is gone, the summary update is skipped.
         */
        private final WeakReference<PreferenceActivity> activityRef;
        private final String login;

        MetaThreadPreferenceCommandListener(PreferenceActivity activity, @NonNull String login) {
            super(activity);
            this.activityRef = new WeakReference<>(activity);
            this.login = login;
        }

        @Override
        public void onMetaThreadsOptionChanged(boolean synced) {
            // Runs the base handling first, then clears the summary, on success and on failure
            // alike.
            super.onMetaThreadsOptionChanged(synced);
            updateSummary();
        }

        @Override
        public void onMetaThreadsOptionFailed() {
            super.onMetaThreadsOptionFailed();
            updateSummary();
        }

        private void updateSummary() {
            PreferenceActivity preferenceActivity = activityRef.get();
            if (preferenceActivity != null) {
                Preference preference = preferenceActivity.findPreference(
                        ThreadPreferenceActivity.buildMetaThreadPrefKey(login));
                if (preference != null) {
                    preference.setSummary("");
                }
            }
        }
    }

    private static class MetaThreadEnablingCommandListener implements DataManager.MetaThreadsOptionChangeListener {

        private final WeakReference<Context> contextRef;

        MetaThreadEnablingCommandListener(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onMetaThreadsOptionChanged(boolean synced) {
        }

        @Override
        public void onMetaThreadsOptionFailed() {
            Context context = contextRef.get();
            if (context != null) {
                // Reports the failure only while the context is still reachable.
                AppReporter.getInstance(context).createBuilder().setMessage(R.string.meta_threads_preference_sync_fail).show();
            }
        }
    }

    private static class ThreadPreferenceCommandListener extends ThreadEnablingCommandListener {

        private final WeakReference<PreferenceActivity> activityRef;
        private final String login;

        private ThreadPreferenceCommandListener(PreferenceActivity activity, String login) {
            super(activity, login);
            this.activityRef = new WeakReference<>(activity);
            this.login = login;
        }

        @Override
        public void onUpdated() {
            // Keeps the base success behaviour, the offline data sync request, before clearing the
            // summary.
            super.onUpdated();
            updateSummary();
        }

        @Override
        public void onFailed() {
            super.onFailed();
            updateSummary();
        }

        private void updateSummary() {
            PreferenceActivity preferenceActivity = activityRef.get();
            if (preferenceActivity != null) {
                // Finds the row by the rebuilt key; if the screen no longer has it, nothing
                // changes.
                Preference preference = preferenceActivity.findPreference(buildThreadPrefKey(login));
                if (preference != null) {
                    preference.setSummary("");
                }
            }
        }
    }


    /**
     * Carries the login so that a successful update can request an offline data sync for that
     * login.
     */
    private static class ThreadEnablingCommandListener implements HelpersRepository.UpdateOperationListener {

        private final WeakReference<Context> contextRef;
        private final String login;

        private ThreadEnablingCommandListener(Context context, String login) {
            this.contextRef = new WeakReference<>(context);
            this.login = login;
        }

        @Override
        public void onUpdated() {
            Context context = contextRef.get();
            if (context != null) {
                // refreshed, not dropped: the shown list already reloads them on the preference's change
                CommonDataManager.getInstance(context).requestSyncOfflineData(login, new Bundle());
            }
        }

        @Override
        public void onFailed() {
            Context context = contextRef.get();
            if (context != null) {
                AppReporter.getInstance(context).createBuilder().setMessage(R.string.thread_preference_sync_fail).show();
            }
        }
    }
}
