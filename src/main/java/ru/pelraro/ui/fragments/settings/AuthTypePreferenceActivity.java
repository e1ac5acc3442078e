/*
 * Shows one checkbox per active mailbox account for switching code (SMS) sign-in on or off.
 * onCreate opens a cancelable progress dialog while the base class builds the categories.
 * onProfilesLoaded then sends an AccountAuthStatusRequestCmd, and its result, delivered on the
 * main thread, sets each checkbox's checked and enabled state and dismisses the dialog. A tap
 * never flips a checkbox directly: the listener shows an in-progress summary and asks
 * CommonDataManager to change the auth type, and its callback either stores and shows the
 * confirmed value or reports a network error. Each preference key ends with the account login,
 * which is how callbacks find the right checkbox.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.auth.AccountAuthStatusRequestCmd;
import ru.pelraro.logic.auth.AccountAuthType;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "AuthTypePreferenceActivity", logLevel = Level.D)
public class AuthTypePreferenceActivity extends BaseAccountPreferenceActivity {

    /**
     * Returned from getObserver in place of the base class's reloading account observer, so the
     * same instance is registered in onCreate and unregistered in onDestroy; it must not be
     * reassigned between the two calls.
     */
    private NoOpObserver noOpObserver = new NoOpObserver();
    /**
     * Dismissed by AuthTypeStatusObserver once statuses arrive; until then every checkbox is
     * disabled.
     */
    private ProgressDialog progressDialog;

    @Override
    protected String getTitleText() {
        return getString(R.string.auth_type_preference_title);
    }

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelling the dialog, for example with back, closes the screen, since the checkboxes
        // stay unusable without the status result; touches outside the dialog are ignored.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.setMessage(getString(R.string.loading_progress));
        progressDialog.show();
        // The analytics event is skipped when this instance is a DummyContext.
        if (!((Object) this instanceof DummyContext)) AnalyticsLogger.getEventLogger(this).logEvent("Default_AuthType_Settings_View", new LinkedHashMap<String, String>());
    }


    @Override
    protected void addProfileCategory(PreferenceScreen parent, MailboxProfile profile, int index) {
        Context context = this;
        PreferenceCategory preferenceCategory = new PreferenceCategory(context);
        // Only the first category gets the layout without top spacing.
        if (index == 0) {
            preferenceCategory.setLayoutResource(R.layout.pref_category_without_top);
        }
        preferenceCategory.setTitle(profile.getLogin());
        parent.addPreference(preferenceCategory);
        preferenceCategory.addPreference(createAuthTypePreference(profile));
    }

    private Preference createAuthTypePreference(MailboxProfile profile) {
        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
        // Starts disabled; AuthTypeStatusObserver enables it only for a PASSWORD or SMS status.
        checkBoxPreference.setEnabled(false);
        checkBoxPreference.setKey(getPreferenceKey(profile.getLogin()));
        // Profiles without authTypeChangeFeature get no listener, so toggling them sends no change
        // request.
        if(isAuthTypeSupported(profile)) {
            checkBoxPreference.setOnPreferenceChangeListener(new PreferenceListener());
        }
        checkBoxPreference.setTitle(getString(R.string.auth_type_preference_title));
        return checkBoxPreference;
    }

    /**
     * The key is a fixed prefix plus the login, so login "user" gives
     * "pref_key_code_auth_enabled_user"; getLoginFromKey strips the same prefix, so the two
     * methods must change together.
     */
    private String getPreferenceKey(String login) {
        return "pref_key_code_auth_enabled_" + login;
    }


    private boolean isAuthTypeSupported(MailboxProfile mailboxProfile) {
        // A mailbox context is built for each profile only to query the feature flag.
        BaseMailboxContext baseMailboxContext = new BaseMailboxContext(mailboxProfile);
        return baseMailboxContext.hasFeature(MailFeature.authTypeChangeFeature, this);
    }

    @Override
    protected void onProfilesLoaded(List<MailboxProfile> allProfiles) {
        Context context = getApplicationContext();
        AccountAuthStatusRequestCmd requestCmd = new AccountAuthStatusRequestCmd(allProfiles, context);
        // The observer holds the activity weakly, so the pending request does not keep a finished
        // screen alive, and results arrive on the main thread because they update preferences.
        requestCmd.execute(Locator.locate(context, RequestArbiter.class)).observe(Schedulers.mainThread(), new AuthTypeStatusObserver(this));
    }


    /**
     * Receives a map from login to AccountAuthType and applies each entry to that login's
     * checkbox.
     */
    private static class AuthTypeStatusObserver extends SuccessObserver<Object> {

        WeakReference<AuthTypePreferenceActivity> activityRef;

        public AuthTypeStatusObserver(AuthTypePreferenceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDone(Object result) {
            AuthTypePreferenceActivity authTypePreferenceActivity = activityRef.get();
            if (authTypePreferenceActivity != null) {
                authTypePreferenceActivity.progressDialog.dismiss();
                // The unchecked cast relies on the command returning this map type; each login in
                // it is expected to have a checkbox, since the request was built from the same
                // profile list.
                Map<String, AccountAuthType> authTypeMap = (Map<String, AccountAuthType>) result;
                for (Map.Entry<String, AccountAuthType> entry : authTypeMap.entrySet()) {
                    CheckBoxPreference preference = (CheckBoxPreference) authTypePreferenceActivity.findPreference(authTypePreferenceActivity.getPreferenceKey(entry.getKey()));
                    switch (entry.getValue()) {
                        case PASSWORD:
                            preference.setChecked(false);
                            preference.setEnabled(true);
                            break;
                        case SMS:
                            preference.setChecked(true);
                            preference.setEnabled(true);
                            break;
                        // An unsupported account stays disabled and keeps its current checked
                        // state; an unexpected enum value throws IllegalArgumentException.
                        case ACCOUNT_UNSUPPORTED:
                            preference.setEnabled(false);
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                }
            }
        }
    }

    @Override
    protected ResourceObserver getObserver() {
        return noOpObserver;
    }

    private class PreferenceListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            preference.setSummary(R.string.thread_preference_sync_in_progress);
            setAuthTypeEnabled(AuthTypePreferenceActivity.this, ((Boolean) newValue).booleanValue(), getLoginFromKey(preference.getKey()));
            // Returning false leaves the checkbox unchanged; it changes only in
            // updateAuthTypeState after the change is confirmed.
            return false;
        }
    }

    private void setAuthTypeEnabled(Context context, boolean authEnabled, String login) {
        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        // The outcome comes back through AuthTypeChangeListener, which holds this activity weakly.
        dataManager.changeAuthType(login, authEnabled, new AuthTypeChangeListener(this));
    }

    private void clearSummary(String accountName) {
        Preference preference = findPreference(getPreferenceKey(accountName));
        if (preference != null) {
            preference.setSummary("");
        }
    }

    /**
     * Stores the confirmed value in default SharedPreferences under the checkbox key so the saved
     * value matches the display, then checks the box; setChecked does not call the change
     * listener, so no new request is sent.
     */
    @Analytics
    private void updateAuthTypeState(String accountName, @Analytics.Param boolean authEnabled) {
        String preferenceKey = getPreferenceKey(accountName);
        CheckBoxPreference preference = (CheckBoxPreference) findPreference(preferenceKey);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putBoolean(preferenceKey, authEnabled).apply();
        preference.setChecked(authEnabled);
        clearSummary(accountName);
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("code_auth_enabled", String.valueOf(authEnabled));
        if (!((Object) this instanceof DummyContext)) AnalyticsLogger.getEventLogger(this).logEvent("Default_AuthType_Settings_Action", attrs);
    }

    @Analytics
    private void showAuthTypeError(String accountName, @Analytics.Param boolean authEnabled) {
        clearSummary(accountName);
        AppReporter.getInstance(this)
                .createBuilder()
                .withMessage(R.string.network_error)
                .show();
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("code_auth_enabled", String.valueOf(authEnabled));
        if (!((Object) this instanceof DummyContext)) AnalyticsLogger.getEventLogger(this).logEvent("Default_AuthType_Settings_Error", attrs);
    }

    /**
     * Routes change results back to the activity if it is still reachable, dropping them
     * otherwise.
     */
    private static class AuthTypeChangeListener implements DataManager.AccountAuthTypeChangeListener {

        WeakReference<AuthTypePreferenceActivity> activityRef;

        public AuthTypeChangeListener(AuthTypePreferenceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAuthTypeChanged(String login, boolean codeAuth) {
            AuthTypePreferenceActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateAuthTypeState(login, codeAuth);
            }
        }

        @Override
        public void onAuthTypeChangeFailed(String login, boolean codeAuth) {
            AuthTypePreferenceActivity activity = activityRef.get();
            if (activity != null) {
                activity.showAuthTypeError(login, codeAuth);
            }
        }
    }

    /**
     * Inverse of getPreferenceKey: "pref_key_code_auth_enabled_user" yields "user".
     */
    private String getLoginFromKey(String preferenceKey) {
        return preferenceKey.substring("pref_key_code_auth_enabled_".length());
    }


    // Ignores account changes so the screen is not rebuilt while statuses load
    private static class NoOpObserver extends ResourceObserver {

    }
}
