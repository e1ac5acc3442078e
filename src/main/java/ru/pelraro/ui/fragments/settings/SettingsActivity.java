/*
 * Builds the main settings screen from an XML preference resource, then removes, hides, enables or
 * rewires individual entries based on the app configuration, per-account mail features and runtime
 * permissions. onCreate runs these steps in a fixed order and builds a Credentials API client;
 * onStart connects it and onStop disconnects it, and the smart-lock listeners use it only while it
 * is connected. onResume re-checks the feature-gated entries and summaries.
 * onSharedPreferenceChanged reacts to single keys with permission requests, scheduler toggles or a
 * dark-theme restart. When the list adapter reports it is ready, onListReady wraps it to highlight
 * and scroll to a promoted entry and to log item clicks.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.promo.PromoManager;
import ru.pelraro.logic.shrink.service.ShrinkJob;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.auth.MailboxDomainRegexpPredicate;
import ru.pelraro.ui.configuration.ConfigurationSettingsDelegate;
import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.signal_indicator.SignalIndicatorManager;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.SdkUtils;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

/**
 * Implements ListReadyListener so the adapter installed at the end of onCreate can call back into
 * onListReady once its rows exist.
 */
@LogConfig(logLevel = Level.D, logTag = "SettingsActivity")
public class SettingsActivity extends BaseSettingsActivity implements SettingsListReadyNotifyAdapter.ListReadyListener {

    /**
     * Credentials API client used by saveCredentials. It is connected only between onStart and
     * onStop, and SaveToSmartLockListener checks isConnected before using it.
     */
    private GoogleApiClient apiClient;
    /**
     * Looked up through Locator in onCreate. onListReady and OnSettingsItemClickListener read the
     * promoted feature from it and mark it as shown.
     */
    private PromoManager promoManager;

    @SuppressLint("NewApi")
    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the notifying adapter is installed, because onListReady and the click
        // listener it creates dereference promoManager.
        promoManager = Locator.from(getApplicationContext()).locate(PromoManager.class);

        // The preference tree must be inflated before any later step, since every helper looks
        // entries up by key, and some of them cast or dereference the result directly.
        addPreferencesFromResource(com.my.mail.R.xml.preference);
        // initPreferences attaches this class's listeners. The setupCommon* calls that follow come
        // from BaseSettingsActivity and run against the same inflated tree.
        initPreferences();
        setupCommonPreferences();
        setupCommonListeners();
        setupCommonSummaries();
        setupCommonCategories();
        setupCommonDebugOptions();

        // The pruning steps run after the base setup. Each one removes or hides entries that the
        // configuration or the accounts' features rule out, so the list adapter below only sees
        // the surviving entries.
        removeAccountSecurityPreferences();
        updateDataProcessingPreference();
        configureAccountSettings();
        updateAuthTypeChangePreference();
        configureSubscriptions();
        configureScreenRotation();
        configureDarkTheme();
        // Only built here. The connection is opened in onStart, so SaveToSmartLockListener reports
        // an unconnected client if it is clicked before that.
        apiClient = new GoogleApiClient.Builder(this).addApi(Auth.CREDENTIALS_API).build();
        // This adapter calls onListReady on this activity, which then replaces it with a
        // HighlightAdapterWrapper around it.
        getListView().setAdapter(new SettingsListReadyNotifyAdapter(this));

        // A LinkedHashMap keeps the event parameters in insertion order. Each value is the string
        // "true" or "false" taken from the protection settings.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Archive", String.valueOf(isArchiveEnabled()));
        map.put("Settings_Pin", String.valueOf(isPinEnabled()));
        map.put("TouchID", String.valueOf(isFingerPrintEnabled()));
        // The event is skipped when this instance is a DummyContext. The cast to Object lets the
        // instanceof check compile whatever the type relation is.
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.from(this).logEvent("Settings_View", map);
        }
    }

    /**
     * The entry is hidden only when it is present and no logged-in profile has the feature. With
     * no profiles at all, hasFeatureForAnyAccount returns false, so the entry is hidden.
     */
    private void updateAuthTypeChangePreference() {
        boolean hasMailPasswordSettings = findCategoryPreference("accounts", "auth_type_change") != null;
        if (hasMailPasswordSettings && !hasFeatureForAnyAccount(MailFeature.authTypeChangeFeature)) {
            hidePreference("accounts", "auth_type_change");
        }
    }

    /**
     * Both conditions must hold for the entry to stay: the configuration enables personal data
     * processing and at least one account has the feature. If either is false, the entry is
     * hidden.
     */
    private void updateDataProcessingPreference() {
        boolean isShow = true;
        if (!getAppConfiguration().isPersonalDataProcessingEnabled()
                || !hasFeatureForAnyAccount(MailFeature.personalDataProcessingFeature)) {
            isShow = false;
        }
        if (!isShow) {
            hidePreference("decor", "prefs_key_appearance_personal_data_processing");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so the client is connected only while the screen is
        // visible.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    /**
     * Enable rule, for example: feature available, permission not granted, not hard-denied gives
     * enable = true, so the user can tick the box and trigger a request, but the box is left
     * unchecked because isPermissionGranted is false. If the permission is hard-denied and not
     * granted, the entry is disabled and unchecked.
     */
    private void updateAddressBookPreference() {
        boolean isFeatureAvailable = hasFeatureForAnyAccount(MailFeature.addressBookFeature);
        boolean isPermissionGranted = Permission.READ_CONTACTS.isGranted(this);
        boolean isPermissionHardDenied = Permission.READ_CONTACTS.cannotBeRequested(this);
        boolean enable = isFeatureAvailable && (isPermissionGranted || !isPermissionHardDenied);

        // Expects "addressbook_sync" to exist as a CheckBoxPreference in the inflated XML.
        CheckBoxPreference preference = (CheckBoxPreference) findPreference("addressbook_sync");
        preference.setEnabled(enable);
        if (!enable) {
            preference.setChecked(false);
        } else {
            // The user's earlier choice survives only while READ_CONTACTS is actually granted.
            preference.setChecked(preference.isChecked() && isPermissionGranted);
        }
    }

    /**
     * Unlike hidePreference, these entries are removed from the accounts category outright when
     * the feature is off for the current context.
     */
    private void removeAccountSecurityPreferences() {
        if (!CommonDataManager.from(getApplicationContext()).isFeatureEnabled(MailFeature.httpOnlyFeatureXJ, this)) {
            removeCategoryPreference("accounts", "security");
            removeCategoryPreference("accounts", "delete_account");
            removeCategoryPreference("accounts", "change_phone_number");
        }
    }

    private void configureAccountSettings() {
        Configuration configuration = getAppConfiguration();
        List<Configuration.AccountSettingsItem> settings = configuration.getAccountSettingsItems();
        // Indexes the configured items by AccountSettingsPreference.from(item). If two items map
        // to the same constant, the later one overwrites the earlier.
        Map<AccountSettingsPreference, Configuration.AccountSettingsItem> settingsMap =
                new EnumMap<>(AccountSettingsPreference.class);
        for (Configuration.AccountSettingsItem item : settings) {
            settingsMap.put(AccountSettingsPreference.from(item), item);
        }

        // The generic security entry takes its URL and pattern straight from the configuration
        // rather than from the item list.
        applyPhoneSettings("security_phone_settings", configuration.getSecurityPhoneSettingsUrl(),
                configuration.getSecurityPhoneSettingsPattern());

        // Every enum constant is processed, including ones with no configured item. For those,
        // findUrlFor returns null, so applyPhoneSettings removes their entry.
        for (AccountSettingsPreference p : AccountSettingsPreference.values()) {
            applyPhoneSettings(p.getPreferenceKey(), findUrlFor(p, settingsMap), findDomainPattern(p, settingsMap));
        }

        // If both the generic security entry and the recovery entry survived the steps above, the
        // generic one is removed, so the recovery entry takes precedence.
        if (findCategoryPreference("accounts", "security_phone_settings") != null
                && findCategoryPreference("accounts", AccountSettingsPreference.RECOVERY.getPreferenceKey()) != null) {
            removeCategoryPreference("accounts", "security_phone_settings");
        }
    }

    /**
     * Returns the configured item's pattern, or null when no item is configured for this
     * preference.
     */
    @Nullable
    private Pattern findDomainPattern(AccountSettingsPreference preference,
                                      Map<AccountSettingsPreference, Configuration.AccountSettingsItem> settings) {
        if (settings.containsKey(preference)) {
            return settings.get(preference).getPattern();
        }
        return null;
    }

    /**
     * The item's name serves as the URL. For example, an item with an empty name yields the enum's
     * default from getUrl, an item named with a URL yields that URL, and no item yields null.
     */
    @Nullable
    private String findUrlFor(AccountSettingsPreference preference,
                              Map<AccountSettingsPreference, Configuration.AccountSettingsItem> settings) {
        if (settings.containsKey(preference)) {
            if (TextUtils.isEmpty(settings.get(preference).getName())) {
                return preference.getUrl(getApplicationContext());
            } else {
                return settings.get(preference).getName();
            }
        }
        return null;
    }

    /**
     * Keeps the entry only if the URL is non-empty and at least one profile matches domainRegexp.
     * A kept entry has the URL, a false domain-filter flag and the regexp added to the intent it
     * already carries, so the screen it opens receives them.
     */
    private void applyPhoneSettings(String prefKey, @Nullable String url, Pattern domainRegexp) {
        CommonDataManager manager = CommonDataManager.from(getApplicationContext());
        List<MailboxProfile> profiles = manager.getProfiles();
        // CollectionUtils.filter removes the non-matching elements in place from the list returned
        // by getProfiles.
        CollectionUtils.filter(profiles, new MailboxDomainRegexpPredicate(domainRegexp));

        if (TextUtils.isEmpty(url) || profiles.isEmpty()) {
            removeCategoryPreference("accounts", prefKey);
            return;
        }

        PreferenceCategory accountsPref = (PreferenceCategory) findPreference("accounts");
        if (accountsPref != null) {
            Preference settingsPreference = accountsPref.findPreference(prefKey);
            if (settingsPreference != null) {
                Intent intent = settingsPreference.getIntent();
                if (intent != null) {
                    intent.putExtra(
                            getString(com.my.mail.R.string.extra_url), url);
                    intent.putExtra(
                            getString(com.my.mail.R.string.should_filter_domains), false);
                    // Pattern implements Serializable, so it can travel as an intent extra.
                    intent.putExtra("acc_regexp", domainRegexp);
                }
            }
        }
    }

    /**
     * A missing category or entry is ignored, so calling this twice for the same key does nothing
     * the second time.
     */
    private void removeCategoryPreference(String categoryKey, String prefKey) {
        PreferenceCategory pref = (PreferenceCategory) findPreference(categoryKey);
        if (pref != null) {
            Preference phonePreference = pref.findPreference(prefKey);
            if (phonePreference != null) {
                pref.removePreference(phonePreference);
            }
        }
    }

    /**
     * With no subscription URL configured, the entry is hidden. Otherwise the URL is added to the
     * intent declared for that entry, for the target screen to read.
     */
    private void configureSubscriptions() {
        Configuration configuration = getAppConfiguration();
        String url = configuration.getManageSubscriptionUrl();
        if (TextUtils.isEmpty(url)) {
            hidePreference("general", "manage_subscriptions");
        } else {
            Preference pref = findCategoryPreference("general", "manage_subscriptions");
            if (pref != null) {
                Intent intent = pref.getIntent();
                intent.putExtra(getString(com.my.mail.R.string.extra_url), url);
            }
        }
    }

    /**
     * The rotation entry is set up only where the SDK supports the setting, and hidden otherwise.
     */
    private void configureScreenRotation() {
        if (!SdkUtils.isScreenRotationSettingUnsupported()) {
            setupScreenRotationPreference();
        } else {
            hidePreference("general", "screen_rotation");
        }
    }

    /**
     * The theme entry is shown only when the configuration enables it and the design feature is
     * on. When the configuration also follows the system, the entry's labels and values are
     * replaced with the alternative resource arrays.
     */
    private void configureDarkTheme() {
        Configuration.DarkThemeConfig darkThemeConfig = getAppConfiguration().getDarkThemeConfig();
        if (darkThemeConfig.getEnabled() && isDarkThemeAvailable()) {
            if (darkThemeConfig.getFollowSystem()) {
                ListPreference darkThemeList = (ListPreference) findCategoryPreference("decor", "key_pref_dark_theme");
                if (darkThemeList != null) {
                    darkThemeList.setEntries(com.my.mail.R.array.prefs_dark_theme_labels);
                    darkThemeList.setEntryValues(com.my.mail.R.array.prefs_dark_theme_values);
                }
            }
        } else {
            hidePreference("decor", "key_pref_dark_theme");
        }
    }

    private boolean isDarkThemeAvailable() {
        return CommonDataManager.from(this).isFeatureEnabled(MailFeature.leelooDesignFeature, this);
    }

    /**
     * Entries are wired in this order. Most setup methods return quietly when their key is
     * missing, but the snippets, blind-copy and avatar setups call methods on the found entry
     * directly, so those keys must exist.
     */
    protected void initPreferences() {
        setupBaseChangeListeners();
        setupBaseClickListeners();
        setupHelpLinkPreference();
        setupDbShrinkPreference();
        setupSmartLockPreferences();
        setupAvatarPreference();
        setupSnippetsPreference();
        setupBlindCopyPreference();
        setupCrashTestPreference();
        setupAssertionPreference();
        setupSignalIndicatorPreference();
        setupClearConfigPreference();
        setupBreakTokenPreference();
    }

    /**
     * A click resets the overridden configuration to defaults asynchronously, then shows a toast
     * once the save completes.
     */
    private void setupClearConfigPreference() {
        Preference breakTokenPreference = findPreference("prefs_key_clear_config_overriding");
        if (breakTokenPreference != null) {
            breakTokenPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new ConfigurationSettingsDelegate(getApplicationContext())
                            .saveDefaultSettings()
                            .observe(Schedulers.mainThread(), new SuccessObserver() {
                                @Override
                                public void onDone(Object success) {
                                    showRemovedMessage((Boolean) success);
                                }

                                public void showRemovedMessage(Boolean success) {
                                    Toast.makeText(getApplicationContext(), "Overridden configuration removed", Toast.LENGTH_SHORT).show();
                                }
                            });
                    return true;
                }
            });
        }
    }

    private void setupSnippetsPreference() {
        // The listener only logs the new state. Returning true lets the preference store the
        // value; false would reject the change.
        findPreference("prefs_key_appearance_snippets").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            @Analytics
            public boolean onPreferenceChange(Preference preference, @Analytics.Param Object newValue) {
                Map<String, String> map = new LinkedHashMap<>();
                map.put("State", String.valueOf(newValue));
                if (!((Object) SettingsActivity.this instanceof DummyContext)) {
                    AnalyticsLogger.from(SettingsActivity.this).logEvent("MessageList_Snippets_State", map);
                }
                return true;
            }
        });
    }

    private void setupBlindCopyPreference() {
        // Logs the new blind-copy value as the event's "Action" parameter and accepts the change.
        findPreference("blind_copy").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            @Analytics
            public boolean onPreferenceChange(Preference preference, @Analytics.Param Object newValue) {
                Map<String, String> map = new LinkedHashMap<>();
                map.put("Action", String.valueOf(newValue));
                if (!((Object) SettingsActivity.this instanceof DummyContext)) {
                    AnalyticsLogger.from(SettingsActivity.this).logEvent("Settings_bcc_Action",
                            map);
                }
                return true;
            }
        });
    }

    /**
     * If the "tratatata" entry exists, a click throws IllegalStateException out of the click
     * callback on the UI thread.
     */
    private void setupCrashTestPreference() {
        final Preference preference = findPreference("tratatata");
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                throw new IllegalStateException();
            }
        });

    }

    /**
     * On click, builds an Account from the current mailbox login with type "com.my.mail", reads
     * its user data under the access key, and passes that value to invalidateAuthToken for the
     * account type.
     */
    private void setupBreakTokenPreference() {
        Preference breakTokenPreference = findPreference("break_token");
        if (breakTokenPreference == null) {
            return;
        }
        breakTokenPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(getApplication());
                final String accountType = "com.my.mail";
                Account baseAccount = new Account(CommonDataManager.from(getApplicationContext())
                        .getMailboxContext().getProfile().getLogin(), accountType);
                final String userData = accountManagerWrapper.getUserData(baseAccount, "ru.pelraro.oauth2.access");
                accountManagerWrapper.invalidateAuthToken(accountType, userData);
                return true;
            }
        });
    }

    /**
     * A click on "tratatatatam" reports a "test" category assertion. The cause is a
     * RuntimeException, and the description joins a constant text with the app logs.
     */
    private void setupAssertionPreference() {
        Preference testAssertionPref = findPreference("tratatatatam");
        if (testAssertionPref == null) {
            return;
        }
        testAssertionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Assertions.forCategory(getApplicationContext(), "test")
                        .report("Test assertion", new RuntimeException("Cause message"), Descriptions.join(
                                Descriptions.of("Constant description\n"),
                                Descriptions.appLogs(getApplicationContext())
                        ));
                return true;
            }
        });
    }

    private void setupAvatarPreference() {
        // Same pattern as snippets: logs the avatar toggle's new state and accepts the change.
        findPreference("prefs_key_appearance_avatar").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            @Analytics
            public boolean onPreferenceChange(Preference preference, @Analytics.Param Object newValue) {
                Map<String, String> map = new LinkedHashMap<>();
                map.put("State", String.valueOf(newValue));
                if (!((Object) SettingsActivity.this instanceof DummyContext)) {
                    AnalyticsLogger.from(SettingsActivity.this).logEvent("MessageList_Avatars_State", map);
                }
                return true;
            }
        });
    }

    /**
     * A click posts a delayed task on a Handler created on the UI thread. After getDbShrinkDelay
     * milliseconds, it schedules an urgent ShrinkJob that needs the data manager.
     */
    private void setupDbShrinkPreference() {
        final Preference uiDebugPreference = findPreference("db_shrink");
        if (uiDebugPreference != null) {
            uiDebugPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Locator.from(getApplicationContext()).locate(JobDispatcher.class)
                                    .schedule(new JobParams.Builder(new ShrinkJob())
                                            .setDataManagerRequired()
                                            .setUrgent()
                                            .build());
                        }
                    }, getDbShrinkDelay(getApplicationContext()));
                    return true;
                }
            });
        }
    }

    private void setupSignalIndicatorPreference() {
        Preference signalIndicatorPreference = findPreference("is_signal_indicator");
        // The listener is attached only when the entry exists and the indicator is available. The
        // new value is cast to Boolean, so the entry must be a two-state preference.
        if (signalIndicatorPreference != null && SignalIndicatorManager.isAvailable()) {
            signalIndicatorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SignalIndicatorManager signalIndicatorManager = Locator.from(getApplication()).locate(SignalIndicatorManager.class);
                    signalIndicatorManager.setListening((Boolean) newValue);
                    return true;
                }
            });
        }
    }

    /**
     * Each smart-lock entry gets a listener with fixed credentials. The first uses the current
     * login and its stored password, read once at setup, so later changes to them are not seen
     * until the activity is recreated.
     */
    private void setupSmartLockPreferences() {
        final Preference saveToSmartLockPreference = findPreference("save_to_smart_lock");
        if (saveToSmartLockPreference != null) {
            final String accountLogin = getAccountLogin();
            saveToSmartLockPreference.setOnPreferenceClickListener(new SaveToSmartLockListener(accountLogin, getStoredPassword(accountLogin)));
        }

        final Preference saveWrongAccountToSmartLockPreference = findPreference("save_wrong_account_to_smart_lock");
        if (saveWrongAccountToSmartLockPreference != null) {
            saveWrongAccountToSmartLockPreference
                    .setOnPreferenceClickListener(new SaveToSmartLockListener("wrong_account", "123"));
        }

        final Preference saveAccountWithWrongPass = findPreference("save_account_with_wrong_pass");
        if (saveAccountWithWrongPass != null) {
            saveAccountWithWrongPass
                    .setOnPreferenceClickListener(new SaveToSmartLockListener("test_account@demo.example", "123"));
        }
    }

    /**
     * Reads the password that AccountManager holds for the login under the "com.my.mail" account
     * type.
     */
    private String getStoredPassword(String login) {
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        return accountManager.getPassword(new Account(login, "com.my.mail"));
    }

    private void setupHelpLinkPreference() {
        final Preference helpLinkPreference = findPreference("help_link");
        if (helpLinkPreference != null) {
            helpLinkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openHelpLink(preference);
                    return true;
                }
            });
        }
    }

    /**
     * Starts the entry's intent only if some activity resolves it; otherwise an error message is
     * shown. The help event is logged in both cases, with an empty parameter map.
     */
    @Analytics
    private void openHelpLink(Preference helpLinkPreference) {
        ComponentName activityInfo = PackageManagerUtil.createRequestInitiator(getBaseContext())
                .resolveActivity(helpLinkPreference.getIntent())
                .withDefault(null)
                .execute();

        if (activityInfo == null) {
            // there is no browser to resolve Intent
            AppReporter.from(getApplicationContext())
                    .error()
                    .text(com.my.mail.R.string.no_browser_to_open_link)
                    .show();
        } else {
            startActivity(helpLinkPreference.getIntent());
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.from(this).logEvent("Settings_Help_Action", map);
        }
    }

    /**
     * These checks run on every resume, so feature or permission changes made elsewhere show up
     * when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshSummaries();
        setPreferenceEnabled("folders", MailFeature.foldersFeature);
        setPreferenceEnabled("my_documents", MailFeature.myDocumentsFeature);
        setPreferenceEnabled("manage_subscriptions", MailFeature.manageSubscriptionFeature);
        setPreferenceEnabled("filters", MailFeature.filtersFeature);
        setPreferenceEnabled("name_and_avatar", MailFeature.nameAndAvatarFeature);
        updateAddressBookPreference();
    }

    @NonNull
    private Configuration getAppConfiguration() {
        ConfigurationRepository configurationRepository = ConfigurationRepository.from(this);
        return configurationRepository.getConfiguration();

    }

    /**
     * Disables rather than hides the entry when no account has the feature. A missing key is
     * ignored.
     */
    private void setPreferenceEnabled(String key, MailFeature feature) {
        boolean isAvailableForAnyAccount = hasFeatureForAnyAccount(feature);
        Preference uploadDocsPref = findPreference(key);
        if (uploadDocsPref != null) {
            uploadDocsPref.setEnabled(isAvailableForAnyAccount);
        }
    }

    /**
     * ORs the check over every profile, with no early exit. For example, profiles A (no) and B
     * (yes) give true. An empty profile list gives false.
     */
    private boolean hasFeatureForAnyAccount(MailFeature feature) {
        CommonDataManager manager = CommonDataManager.from(getApplicationContext());
        boolean hasFeature = false;
        for (MailboxProfile profile : manager.getProfiles()) {
            hasFeature |= manager.checkFeatureForLogin(profile.getLogin(), feature, this);
        }
        return hasFeature;
    }

    private void refreshSummaries() {
        updatePushSummary();
        updatePrefetchSummary();
        updateImagesSummary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Each key maps to one reaction. Keys not listed here change nothing on this screen.
        if (key.equals("addressbook_sync")) {
            checkContactsPermissions(sharedPreferences);
        } else if (key.equals("prefs_key_prefetch_attach")) {
            updatePrefetchSummary();
        } else if (key.equals("show_images_settings_pref")) {
            updateImagesSummary();
        } else if (key.equals("db_shrink_alarm")) {
            // Reads the checkbox's current state to decide whether the application's shrink
            // scheduler is enabled or disabled.
            CheckBoxPreference preference = (CheckBoxPreference) findPreference("db_shrink_alarm");
            MailApplication app = (MailApplication) getApplicationContext();
            if (preference.isChecked()) {
                app.enableShrinkScheduler();
            } else {
                app.disableShrinkScheduler();
            }
        } else if ("ru.pelraro.avatar_reload_period_override".equals(key)) {
            // Changing the avatar reload override restarts all image-loader work so it uses the
            // new period.
            Locator.from(this).locate(ImageLoaderRepository.class).restartAllWork();
        } else if ("ru.pelraro.key_pref_push_poll_time_override".equals(key)) {
            CommonDataManager manager = CommonDataManager.from(this);
            manager.refreshProfiles();
        } else if ("key_pref_dark_theme".equals(key)) {
            DarkThemeUtils darkThemeUtils = new DarkThemeUtils(getApplicationContext());
            // Only when reapplySetting reports a change does this run: the theme is applied, the
            // choice is logged, and SlideStackActivity is started in a new, cleared task so every
            // screen is recreated under the new theme.
            if (darkThemeUtils.reapplySetting()) {
                DarkThemeUtils.applyIfAuto(this);
                logNightModeAction(this, getDarkThemeSettingName(this));
                Intent intent = new Intent(this, SlideStackActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Analytics
    private void logNightModeAction(final Context context, @Analytics.Param String action) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf(action));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.from(context).logEvent("SettingsNightMode_Action", map);
        }
    }

    /**
     * Maps the saved setting to an analytics label. LIGHT gives "light", DARK gives "dark", and
     * any other value gives "system".
     */
    private static String getDarkThemeSettingName(Context context) {
        DarkThemeUtils.DarkThemeSetting themeSettings = new DarkThemeUtils(context).getSavedSetting();
        if (themeSettings == DarkThemeUtils.DarkThemeSetting.LIGHT) {
            return "light";
        } else if (themeSettings == DarkThemeUtils.DarkThemeSetting.DARK) {
            return "dark";
        } else {
            return "system";
        }
    }

    /**
     * Uses the resource default when the key is not stored. If the box is checked and a contacts
     * permission still needs requesting, it is added to the request. When the list ends up empty,
     * including whenever the box is unchecked, enableSystemContacts runs instead.
     */
    private void checkContactsPermissions(SharedPreferences sharedPreferences) {
        boolean checked = sharedPreferences.getBoolean("addressbook_sync",
                getResources().getBoolean(com.my.mail.R.bool.prefs_addressbook_sync));
        List<Permission> permissionsToRequest = new ArrayList<>();
        if (checked && Permission.WRITE_CONTACTS.shouldBeRequested(this)) {
            permissionsToRequest.add(Permission.WRITE_CONTACTS);
        }
        if (checked && Permission.READ_CONTACTS.shouldBeRequested(this)) {
            permissionsToRequest.add(Permission.READ_CONTACTS);
        }

        if (permissionsToRequest.isEmpty()) {
            enableSystemContacts();
        } else {
            requestContactPermissions(permissionsToRequest, RequestCode.GET_CONTACTS_PERMISSION);
        }
    }

    /**
     * Activity.requestPermissions exists from API 23, hence the TargetApi annotation. The names
     * come from Permission.permissionsToNames.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestContactPermissions(List<Permission> permissions, RequestCode request) {
        requestPermissions(Permission.permissionsToNames(this, permissions), request.id());
    }

    /**
     * The request code is not checked. After refreshing the address-book entry, a sync for the
     * mailbox contacts authority is requested only if both READ and WRITE contacts are granted;
     * otherwise the box is unchecked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        updateAddressBookPreference();
        if (Permission.READ_CONTACTS.isGranted(SettingsActivity.this)
                && Permission.WRITE_CONTACTS.isGranted(SettingsActivity.this)) {
            enableMailboxContacts();
        } else {
            setAddressBookChecked(false);
        }
    }

    private void setAddressBookChecked(boolean isChecked) {
        ((CheckBoxPreference) findPreference("addressbook_sync")).setChecked(isChecked);
    }

    /**
     * Requests a sync of the current account for the given contacts authority through
     * CommonDataManager.
     */
    private void enableMailboxContacts() {
        CommonDataManager.from(getApplicationContext()).requestCurrentAccountSync("com.my.mailbox.contacts");
    }

    private void enableSystemContacts() {
        CommonDataManager.from(getApplicationContext()).requestCurrentAccountSync("com.android.contacts");
    }

    private void updatePushSummary() {
        // The summary comes from the stored "push" flag, which defaults to true when it has never
        // been saved.
        findPreference("push").setSummary(getPushSummary(getPreferenceScreen().getSharedPreferences().getBoolean("push", true), this));
    }

    private void updatePrefetchSummary() {
        // The summary shows the label of the currently selected entry.
        ListPreference pref = (ListPreference) findPreference("prefs_key_prefetch_attach");
        pref.setSummary(pref.getEntry());
    }

    private void updateImagesSummary() {
        ListPreference pref = (ListPreference) findPreference("show_images_settings_pref");
        pref.setSummary(pref.getEntry());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RequestCode.from maps the raw code. Codes other than these two fall through with no
        // action.
        switch (RequestCode.from(requestCode)) {
            case VALIDATE_PIN_BEFORE_ENTER_SETTINGS:
                if (resultCode == RESULT_OK) {
                    openPinProtection();
                }
                break;
            case SAVE_SMART_LOCK_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Credentials saved", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Canceled by user", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void openPinProtection() {
        Intent intent = new Intent(this, ProtectionSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * The password may be null, as the "Only login" button passes. If the save fails but carries a
     * resolution, the resolution UI is started, and its outcome arrives in onActivityResult under
     * SAVE_SMART_LOCK_ACCOUNT.
     */
    private void saveCredentials(String login, String password) {
        Credential credential = new Credential.Builder(login)
                .setPassword(password)
                .build();

        Auth.CredentialsApi.save(apiClient, credential).setResultCallback(new ResultCallback<Result>() {
            @Override
            public void onResult(Result result) {
                Status status = result.getStatus();
                if (status.isSuccess()) {
                    Toast.makeText(SettingsActivity.this, "Credentials saved", Toast.LENGTH_SHORT).show();
                } else {
                    if (status.hasResolution()) {
                        try {
                            status.startResolutionForResult(SettingsActivity.this, RequestCode.SAVE_SMART_LOCK_ACCOUNT.id());
                        } catch (IntentSender.SendIntentException e) {
                            Toast.makeText(SettingsActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SettingsActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private String getAccountLogin() {
        CommonDataManager manager = CommonDataManager.from(getApplicationContext());
        return manager.getMailboxContext().getProfile().getLogin();
    }

    @Keep
    private boolean isArchiveEnabled() {
        return ProtectionSettingsActivity.isArchiveEnabled(this);
    }

    @Keep
    private boolean isPinEnabled() {
        return ProtectionSettingsActivity.isPinEnabled(this);
    }

    @Keep
    private boolean isFingerPrintEnabled() {
        return ProtectionSettingsActivity.isFingerprintEnabled(this);
    }

    /**
     * Wraps the current adapter, then replaces it and the click listener. The old listener is
     * passed into the new one so base click handling still runs. Scrolling is posted so it happens
     * after the list lays out the new adapter.
     */
    @Override
    public void onListReady() {
        HighlightAdapterWrapper adapter = new HighlightAdapterWrapper(this, getListView().getAdapter());
        final int highlightPosition = findHighlightPosition(adapter);

        adapter.setHighlightPosition(highlightPosition);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(new OnSettingsItemClickListener(getListView().getOnItemClickListener(),
                promoManager.getPromoFeature(), highlightPosition));

        if (highlightPosition != -1 && promoManager.isNoticeVisible()) {
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    getListView().smoothScrollToPosition(highlightPosition);
                }
            });
        }
    }

    /**
     * The promo feature's title is used as the category key and its description as the entry key.
     * Rows are compared by identity. The result is -1 when there is no feature, no such entry, or
     * no row holding it.
     */
    private int findHighlightPosition(ListAdapter adapter) {
        PromoManager.PromoFeature feature = promoManager.getPromoFeature();
        int position = -1;
        if (feature != null) {
            Preference pref = findCategoryPreference(feature.getTitle(), feature.getDescription());
            if (pref != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) == pref) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    /**
     * Click listener that offers to save a fixed login, with or without its password, through the
     * Credentials API.
     */
    private class SaveToSmartLockListener implements Preference.OnPreferenceClickListener {

        private final String login;
        private final String password;

        private SaveToSmartLockListener(String login, String password) {
            this.login = login;
            this.password = password;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Saving needs a connected client. Otherwise only a toast is shown, and the click
            // still counts as handled.
            if (apiClient.isConnected()) {
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("Save to SmartLock")
                        .setMessage("Save account \"" + login + "\" to SmartLock?")
                        .setPositiveButton("With Pass", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int position) {
                                saveCredentials(login, password);
                            }
                        })
                        .setNegativeButton("Only login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveCredentials(login, null);
                            }
                        }).show();
            } else {
                Toast.makeText(SettingsActivity.this, "GoogleAliClient not connected yet", Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    }

    /**
     * Wraps the list's previous item-click listener. It forwards every click, then logs it and
     * clears the promotion highlight.
     */
    private class OnSettingsItemClickListener implements AdapterView.OnItemClickListener {
        @Nullable
        private final AdapterView.OnItemClickListener wrappedListener;
        @Nullable
        private final PromoManager.PromoFeature feature;
        private final int highlightPosition;

        OnSettingsItemClickListener(@Nullable AdapterView.OnItemClickListener wrappedListener,
                                    @Nullable PromoManager.PromoFeature feature,
                                    int highlightPosition) {
            this.wrappedListener = wrappedListener;
            this.feature = feature;
            this.highlightPosition = highlightPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (wrappedListener != null) {
                wrappedListener.onItemClick(parent, view, position, id);
            }
            // A click counts as promotional only at the position highlighted in onListReady. Once
            // the highlight has been reset to -1, no row matches.
            boolean isPromo = position == highlightPosition;
            String item = getItemKey(position);
            logItemClick(getApplicationContext(), isPromo, item);
            if (isPromo) {
                promoManager.markFeatureShown(feature);
                // The cast relies on onListReady having installed a HighlightAdapterWrapper before
                // this listener was set.
                resetHighlight((HighlightAdapterWrapper) parent.getAdapter());
            }
        }

        private void resetHighlight(HighlightAdapterWrapper adapter) {
            adapter.setHighlightPosition(-1);
            adapter.refresh();
        }

        /**
         * Returns the row's preference key, or "unknown" for rows that are not preferences or have
         * no key.
         */
        private String getItemKey(int position) {
            Object item = getListView().getAdapter().getItem(position);
            if (item instanceof Preference) {
                Preference pref = (Preference) item;
                if (pref.getKey() != null) {
                    return pref.getKey();
                }
            }
            return "unknown";
        }

        @Analytics
        private void logItemClick(final Context context, @Analytics.Param boolean isPromo, @Analytics.Param String item) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("highlighted", String.valueOf(isPromo));
            map.put("item", String.valueOf(item));
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.from(context).logEvent("ClickSettingsItem_Action", map);
            }
        }
    }
}
