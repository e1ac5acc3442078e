/*
 * Decides where the app goes at launch. It waits for the configuration repository to report
 * loaded, then, after a delay taken from settings, routes by the launching intent and the stored
 * mailbox profiles. Routes end in the system add-account or get-token flows, an access event, an
 * interstitial ad, or the main screen, and the account callbacks feed back into the same loading
 * steps. postResumeAccessed survives recreation, and resumeReady makes the first resume signal
 * only arm the screen. It also logs first-install and distributor analytics and can wipe every
 * account when the account-sync dialog asks it to continue.
 */
package ru.pelraro.mailapp;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.jetbrains.annotations.Nullable;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.cmd.database.ClearMailContentCmd;
import ru.pelraro.data.cmd.database.DatabaseCommandGroup;
import ru.pelraro.data.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.deviceinfo.ClientInformation;
import ru.pelraro.deviceinfo.DeviceInfo;
import ru.pelraro.logic.analytics.NotificationAnalyticsManager;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ActionBuilder;
import ru.pelraro.logic.content.AuthAccess;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.SetAccountEvent;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.logic.sync.AccountManagerCallbackHandler;
import ru.pelraro.logic.sync.UpdateMailToMyselfShortcut;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.AccessFragment;
import ru.pelraro.ui.ErrorInAccountsDialog;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.InterstitialsFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.widget.AppWidgetHelper;

/**
 * Implements the unsynced-accounts dialog callback (onContinue) and the interstitial resume
 * callback (onAppResumed).
 */
@LogConfig(logTag = "SplashScreenActivity", logLevel = Level.D)
public class SplashScreenActivity extends AccessActivity implements ErrorInAccountsDialog.Callback, InterstitialsFragment.OnResumeAppListener {

	private static final Log log = Log.getLog(SplashScreenActivity.class);

	private CommonDataManager dataManager;
	private DeviceInfo deviceInfo;
	private String login;
	private AccountManagerWrapper accountManager;
	/**
	 * Bound to the main looper so the delayed startup routing runs on the UI thread; onDestroy
	 * removes any pending run.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	private InterstitialsFragment interstitialsFragment;
	/**
	 * Saved in instance state and set only after routeByIntent has run. Routing checks it to skip
	 * the logout and add-account launches on a later pass.
	 */
	private boolean postResumeAccessed;
	/**
	 * The first onAppResumed call only sets this; later calls try to open the main screen.
	 */
	private boolean resumeReady = false;
	/**
	 * Registered when an interstitial is shown. It keeps the first InterstitialsFragment that
	 * attaches, hands it the resume signal, then unregisters itself so later attaches are ignored.
	 */
	private FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
		@Override
		public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
			super.onFragmentAttached(fm, f, context);
			if (interstitialsFragment == null && f instanceof InterstitialsFragment) {
				interstitialsFragment = (InterstitialsFragment) f;
				onInterstitialAttached();
				getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
			}
		}
	};

	/**
	 * Posted by PostResumeAccessEvent after the splash delay. The flag is set after routing, so
	 * routeByIntent still sees the earlier value.
	 */
	private final Runnable startupRunnable = new Runnable() {
		@Override
		public void run() {
			routeByIntent();
			postResumeAccessed = true;
		}
	};

	/**
	 * The config listener is added only when no earlier routing was restored from state.
	 * deviceInfo must be set here, because onPostCreate's install logging reads it through the
	 * getters below.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(final Bundle savedInstanceState) {
		log.d("SplashScreenActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		dataManager = CommonDataManager.getInstance(getApplicationContext());

		accountManager = Authenticator.getAccountManagerWrapper(this);
		postResumeAccessed = savedInstanceState != null && savedInstanceState.getBoolean("extra_post_resume_accessed");

		if (!postResumeAccessed) {
			InitConfigurationRepoManager.getInstance(getApplicationContext()).addListener(new CheckLoadActualConfigurationListener(this));
		}
		// Refreshes the shortcut with no callback; this is independent of routing.
		dataManager.executeCommand(new UpdateMailToMyselfShortcut(SplashScreenActivity.this), null);
		deviceInfo = ClientInformation.create(this).getDeviceInfo();
	}

	/**
	 * Keeps the routing flag across recreation so onCreate does not wait for configuration again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("extra_post_resume_accessed", postResumeAccessed);
	}

	/**
	 * Uses a weak reference because the repository manager is an app-wide instance. If the
	 * activity is gone or finishing, nothing is dispatched and the listener stays registered.
	 */
	private static class CheckLoadActualConfigurationListener implements InitConfigurationRepoManager.LoadActualConfigurationListener {

		private final WeakReference<SplashScreenActivity> activityRef;

		private CheckLoadActualConfigurationListener(SplashScreenActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onLoaded() {
			SplashScreenActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.dispatchEvent(new PostResumeAccessEvent(activity.getAccessFragment()));
				// Removed right after the dispatch so a later load notification does not start
				// routing a second time.
				InitConfigurationRepoManager.getInstance(activity.getApplicationContext()).removeListener(this);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		log.d("SplashScreenActivity finish onPostCreate");
		// The flag is cleared inside logAppInstall, so the install event is logged once
		// per install.
		if (isFirstLaunch(this)) {
			Locator.from(getContext()).locate(NotificationAnalyticsManager.class).setFirstUsage(true);
			logAppInstall();
		}
	}

	/**
	 * Clears the first-launch flag before logging, so the event is not tried again even when
	 * logging is skipped for a DummyContext. Values pass through String.valueOf, so a null getter
	 * result is sent as the text null.
	 */
	@Analytics
	private void logAppInstall() {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("app_first_launch", false).apply();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Version", String.valueOf(getAppVersion()));
		params.put("Platform", String.valueOf(getPlatform()));
		params.put("OS_Version", String.valueOf(getOsVersion()));
		params.put("Language", String.valueOf(getLanguage()));
		params.put("Device_Model", String.valueOf(getDeviceName()));
		params.put("getRegion", String.valueOf(getRegion()));
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("AppInstall_State", params);
		}
	}

	/**
	 * A missing key reads as true, so a fresh install or cleared preferences counts as a first
	 * launch until logAppInstall writes false.
	 */
	public static boolean isFirstLaunch(@NonNull Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("app_first_launch", true);
	}

	@Keep
	private String getAppVersion() {
		return deviceInfo.getAppVersion();
	}

	@Keep
	private String getPlatform() {
		return deviceInfo.getOs();
	}

	@Keep
	private String getOsVersion() {
		return deviceInfo.getOsVersion();
	}

	@Keep
	private String getLanguage() {
		return deviceInfo.getLanguage();
	}

	@Keep
	private String getDeviceName() {
		return DeviceInfo.getDeviceName();
	}

	@Keep
	private String getRegion() {
		return deviceInfo.getCountry();
	}

	/**
	 * Used for the logout action. It opens the system add-account flow with the login prefilled
	 * and marked as an existing account; the result arrives in addAccountCallback. The zero
	 * transition suppresses the animation.
	 */
	private void startAddAccountWithLogin(String login, String serviceType) {
		final Bundle data = new Bundle();
		data.putString("add_account_login", login);
		data.putBoolean("is_login_existing_account", true);
		data.putString("EMAIL_SERVICE_TYPE", serviceType);
		accountManager.addAccount("com.my.mail", "ru.pelraro", null, data, this,
				addAccountCallback, null);
		overridePendingTransition(0, 0);
	}

	/**
	 * Logs the restore click, then starts add-account with the params. If fromIntent yields null,
	 * buildLoginParams returns null and the flow starts without options.
	 */
	private void startAddAccountWithRestoreParams() {
		ReturnParams returnParams = ReturnParams.fromIntent(getIntent());
		trackRestoreClick(ReturnParams.resolveName(returnParams), ReturnParams.resolveIsRestore(returnParams),
				ReturnParams.resolveHasAccounts(returnParams));
		startAddAccountWithBundle(buildLoginParams(returnParams));
	}

	/**
	 * Sends the three resolved values as text, in insertion order; it is skipped when this is a
	 * DummyContext.
	 */
	@Analytics
	private void trackRestoreClick(@Analytics.Param String restoreType,
								   @Analytics.Param String isRestore,
								   @Analytics.Param String hasActiveAccount) {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("RestoreType", String.valueOf(restoreType));
		params.put("IsRestore", String.valueOf(isRestore));
		params.put("HasActiveAcc", String.valueOf(hasActiveAccount));
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("RestoreNotificationClicked_Action", params);
		}
	}

	/**
	 * True only when the intent carries restore params.
	 */
	private boolean hasRestoreParams() {
		Intent intent = getIntent();
		return intent.hasExtra("proxy_auth_restore_params");
	}

	private void startAddAccount() {
		startAddAccountWithBundle(null);
	}

	/**
	 * Shared by both add-account entry points. Null options means no extras are passed, and the
	 * result always goes to addAccountCallback.
	 */
	private void startAddAccountWithBundle(Bundle options) {
		accountManager.addAccount("com.my.mail", "ru.pelraro", null, options, this,
				addAccountCallback, null);
		overridePendingTransition(0, 0);
	}

	@Nullable
	private Bundle buildLoginParams(ReturnParams returnParams) {
		if (returnParams != null) {
			Bundle bundle = new Bundle();
			returnParams.appendParamsToStartLoginActivity(bundle);
			return bundle;
		}
		return null;
	}

	/**
	 * An empty or null argument falls back to the login field; for example, an empty argument with
	 * login user@example requests a token for user@example. The configured OAuth suppress pattern
	 * goes into the request bundle, and the result comes back to updateCredentialsCallback.
	 */
	private void signInWithAccount(String loginFromIntent) {
		Account account = new Account(TextUtils.isEmpty(loginFromIntent) ? login : loginFromIntent, "com.my.mail");
		Bundle userData = new Bundle();
		Pattern pid = ConfigurationRepository.getInstance(getContext()).getConfiguration().getOAuthSuppressPattern();
		new Authenticator.OAuthSuppressSetterGetter(userData).set(pid);
		accountManager.getAuthTokenFromActivity(account, "ru.pelraro", userData, this,
				updateCredentialsCallback, null);
		overridePendingTransition(0, 0);
	}

	/**
	 * The order of checks matters: account sync comes first, then restore params, the check_access
	 * action, the logout action, an active profile, other valid profiles, and last add-account.
	 * The login is lower-cased for selectExistingProfile's exact match; with no extra, the field
	 * keeps its earlier value.
	 */
	private void routeByIntent() {
		Intent intent = getIntent();
		String accountLogin = intent.getStringExtra("account_login");
		if (accountLogin != null) {
			login = accountLogin.toLowerCase();
		}
		log.d("Using extra login: " + login);
		log.d("Sending distributors...");
		sendDistributors();

		// Runs when stored accounts and the system account manager disagree. The dialog's continue
		// leads to onContinue. commitAllowingStateLoss lets the add happen even after state was
		// saved, since this runs from a delayed post.
		if (!dataManager.isAllAccountsInManager()) {
			log.d("Not all accounts are synced with AccountManager. Showing ErrorInAccountsDialog...");
			getSupportFragmentManager()
					.beginTransaction()
					.add(new ErrorInAccountsDialog(),
							"tag_no_accounts_dialog").commitAllowingStateLoss();
		} else {
			MailboxProfile mailBoxProfile = dataManager.getMailboxContext().getProfile();
			log.d("Using profile " + mailBoxProfile);
			log.d("Using action " + getIntent().getAction());
			if (hasRestoreParams()) {
				startAddAccountWithRestoreParams();
			} else if (TextUtils.equals(getIntent().getAction(), "check_access")) {
				dispatchEvent(new CheckAccessEvent(getAccessFragment(), getIntent().getStringExtra("account_login")));
			} else if("ru.pelraro.mailapp.ACTION_LOGOUT".equals(getIntent().getAction()) && !postResumeAccessed) {
				final String serviceType = getIntent().getStringExtra("EMAIL_SERVICE_TYPE");
				log.d(String.format("Requesting account add with login: %s, and service type %s", login, serviceType));
				startAddAccountWithLogin(login, serviceType);
			} else if (hasActiveProfile()) {
				if (isUnauthorized(mailBoxProfile.getLogin())) {
					log.d("Profile exists but not authorized");
					if (hasMoreValidProfiles()) {
						log.d("Setting next account...");
						setNextAccount();
					} else {
						log.d("No more valid accounts. Switching to next account...");
						attachAccountEvent(new SwitchAccountEvent(this, mailBoxProfile));
					}
				} else {
					log.d("Profile exists and authorized. Loading accounts...");
					dataManager.initWebView();
					loadAccounts();
				}
			} else if (hasMoreValidProfiles()) {
				log.d("Profile not exists but others are. Switching to next...");
				setNextAccount();
			} else {
				// With no profiles at all, add-account starts only on the first routing; a later
				// pass leaves the screen as it is.
				if (!postResumeAccessed) {
					log.d("No accounts exists at all. Requesting next account...");
					startAddAccount();
				}
			}
		}
	}

	@Override
	public void onAppResumed() {
		if (resumeReady) {
			if (isHostReady()) {
				requestPostResumeAccess();
			}
		} else {
			resumeReady = true;
		}
	}

	private void requestPostResumeAccess() {
		dispatchEvent(new AuthPostResumeAccessEvent(getAccessFragment()));
	}

	/**
	 * Replays the resume signal on reaching the top state, but only once armed, so an armed screen
	 * retries opening the main screen.
	 */
	@Override
	public void onTopStateEntered() {
		super.onTopStateEntered();
		if (resumeReady) {
			onAppResumed();
		}
	}

	/**
	 * A null login means no specific account was asked for, so the current profile is kept. A
	 * login that matches no active profile triggers a token request, whose success calls back here
	 * with the returned name.
	 */
	private void loadAccounts() {
		if (login == null || selectExistingProfile()) {
			showInterstitialOrFinish();
		} else {
			signInWithAccount(login);
		}
	}

	/**
	 * Returns false when no active profile has that login, including when the list is empty.
	 */
	private boolean selectExistingProfile() {
		for (MailboxProfile profile : dataManager.getActiveProfiles()) {
			// Exact equals, so the login must already be lower-cased. The matching profile is
			// passed to setCurrentProfile.
			if (profile.getLogin().equals(login)) {
				dataManager.setCurrentProfile(profile);
				return true;
			}
		}
		return false;
	}

	private boolean hasActiveProfile() {
		return dataManager.getMailboxContext().getProfile() != null;
	}

	/**
	 * Runs after a successful add-account. A current profile must exist here, since its login is
	 * read without a null check. An unauthorized marker leads to sign-in; otherwise the main
	 * screen opens directly.
	 */
	private void checkLoginAfterAdd() {
		final String currentLogin = dataManager.getMailboxContext().getProfile().getLogin();
		log.d("is Account deleted = " + MailboxProfile.isAccountDeleted(getAccountManager(), currentLogin));
		if (isUnauthorized(currentLogin)) {
			signInWithAccount(currentLogin);
		} else {
			openMainScreen();
		}
	}

	/**
	 * Compares the token cached under the marker type with the marker value. A missing token
	 * compares unequal, so an account with no marker counts as authorized. This uses an
	 * application-scoped wrapper, not the activity's.
	 */
	private boolean isUnauthorized(String currentLogin) {
		return "value_unauthorized".equals(Authenticator
				.getAccountManagerWrapper(getApplication()).peekAuthToken(new Account(currentLogin, "com.my.mail"), "key_unauthorized"));
	}

	/**
	 * The lifecycle callbacks are registered before show so the attach is not missed. The false
	 * argument limits them to this manager's own fragments, not nested ones.
	 */
	private void showInterstitialOrFinish() {
		if (InterstitialsFragment.isEnabled(this)) {
			getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);
			InterstitialsFragment.show(this, new InterstitialAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.SPLASH)), true);
		} else {
			openMainScreen();
		}
	}

	/**
	 * Arms resumeReady and forwards the resume signal to the interstitial as soon as it attaches.
	 */
	private void onInterstitialAttached() {
		resumeReady = true;
		interstitialsFragment.onAppResumed();
	}

	/**
	 * CLEAR_TOP reuses a main screen already on the back stack. finish removes the splash so Back
	 * does not return here.
	 */
	private void openMainScreen() {
		final Intent intent = new Intent(this, SlideStackActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/**
	 * The presence of the key alone marks the distributor event as sent; its value is never read
	 * here.
	 */
	private void sendDistributors() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (!preferences.contains("distributor_key")) {
			trackFirstLaunchDistributor(preferences);
		}
	}

	/**
	 * Writes the marker before logging, so the event is attempted once per preference store.
	 * Current is fixed, while First comes from Distributors.
	 */
	@Analytics
	public void trackFirstLaunchDistributor(SharedPreferences preferences) {
		preferences.edit().putString("distributor_key", "yes").apply();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Current", String.valueOf("google"));
		params.put("First", String.valueOf(getFirstDistributor()));
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("PartnerBuild_Event", params);
		}
	}

	@Keep
	private Distributors.Distributor getFirstDistributor() {
		return Distributors.getFirstDistributor(this);
	}

	/**
	 * Overridden with an empty body, so the base theme update does not run on this screen.
	 */
	@Override
	protected void updateDarkTheme() {
		// do nothing
	}

	/**
	 * Empty, so the base access checks do not run for the splash itself; each event below applies
	 * its own checks.
	 */
	@Override
	protected void performAccessChecks() throws AccessibilityException {
		// do nothing
	}

	/**
	 * Wipes local state in order: database mail content, caches, the stored current login, then
	 * every system account of the app's type. It then relaunches the splash and finishes. finish
	 * only schedules destruction, so the widget, push and data-manager teardown after it still
	 * runs on this instance.
	 */
	@Override
	public void onContinue() {
		clearMailContent();
		dataManager.clearAllCaches();
		clearCurrentAccountLogin();
		removeAllAccounts();
		restartToSplash();
		finish();
		AppWidgetHelper.updateWidgets(this);
		((MailApplication) getApplicationContext()).getPushTransport().unregister();
		dataManager.unregisterAll();
	}

	/**
	 * Removal is requested with no callback or handler, so completion is not awaited before the
	 * relaunch.
	 */
	private void removeAllAccounts() {
		for (Account account : accountManager.getAccountsByType("com.my.mail")) {
			accountManager.removeAccount(account, null, null);
		}
	}

	private void clearCurrentAccountLogin() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("cur_account_login");
		editor.apply();
	}

	private void restartToSplash() {
		final Intent intent = createIntent(this);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Runs the clear command as a one-command group through the located RequestArbiter.
	 */
	private void clearMailContent() {
		ClearMailContentCmd cmd = new ClearMailContentCmd(getApplication(), null);
		DatabaseCommandGroup.createGroup(cmd).execute(Locator.locate(getContext(), RequestArbiter.class));
	}

	/**
	 * Sorts the active profiles in place. It returns true at the first profile that is valid and
	 * also has a system account with exactly its login. Validity uses the activity's wrapper,
	 * while the system lookup uses an application-scoped one fetched per profile.
	 */
	private boolean hasMoreValidProfiles() {
		List<MailboxProfile> accounts = dataManager.getActiveProfiles();
		Collections.sort(accounts);
		log.d("hasMoreValidProfiles() after sort=" + accounts);
		for (final MailboxProfile profile : accounts) {
			final AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getApplication());
			if (profile.isValid(this.accountManager) && hasSystemAccountFor(profile, accountManager)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches the system accounts on every call, so the loop above queries them once per profile;
	 * an empty list yields false.
	 */
	private boolean hasSystemAccountFor(final MailboxProfile profile, AccountManagerWrapper accountManager) {
		List<Account> systemAccounts = Arrays.asList(accountManager.getAccountsByType("com.my.mail"));
		return CollectionUtils.exists(systemAccounts, new Predicate<Account>() {
			@Override
			public boolean evaluate(Account account) {
				return account.name.equals(profile.getLogin());
			}
		});
	}

	/**
	 * Picks the first valid profile in sorted order, makes it current and opens the main screen.
	 * Unlike hasMoreValidProfiles, it does not require a system account. If no profile is valid,
	 * it returns without navigating.
	 */
	private void setNextAccount() {
		List<MailboxProfile> accounts = dataManager.getActiveProfiles();
		Collections.sort(accounts);
		log.d("setNextAccount() accounts after sort() + " + accounts);
		for (final MailboxProfile profile : accounts) {
			if (profile.isValid(accountManager)) {
				dataManager.setCurrentProfile(profile);
				log.d("setNextAccount() setting next: " + profile.getLogin());
				openMainScreen();
				return;
			}
		}
	}

	/**
	 * On success, the current profile's token is checked again; on failure or cancel, the splash
	 * finishes.
	 */
	final AccountManagerCallback<Bundle> addAccountCallback = new AccountManagerCallback<Bundle>() {

		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			new AccountManagerCallbackHandler(future) {

				@Override
				public void onAccountReceived(String addedAccountName) {
					log.d("mAddAcсountCallback onSuccess()");
					checkLoginAfterAdd();
				}

				@Override
				public void onFailure() {
					log.d("mAddAcсountCallback onAuthFail()");
					finish();
				}

				@Override
				public void onCancelled() {
					log.d("mAddAcсountCallback onNetworkException()");
					finish();
				}
			};
		}

	};

	/**
	 * On success, the login becomes the returned account name as given and loadAccounts runs
	 * again. A name matching an active profile then moves on to the interstitial or the main
	 * screen. Failure or cancel finishes the splash.
	 */
	final AccountManagerCallback<Bundle> updateCredentialsCallback = new AccountManagerCallback<Bundle>() {

		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			new AccountManagerCallbackHandler(future) {

				@Override
				public void onAccountReceived(String addedAccountName) {
					log.d("mUpdateCredentialsCallback onSuccess");
					login = addedAccountName;
					loadAccounts();
				}

				@Override
				public void onFailure() {
					log.d("mUpdateCredentialsCallback onAuthFail()");
					finish();
				}

				@Override
				public void onCancelled() {
					log.d("mUpdateCredentialsCallback onNetworkException()");
					finish();
				}
			};
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed routing so it cannot run against a destroyed activity.
		uiHandler.removeCallbacks(startupRunnable);
	}

	/**
	 * The login extra and logout action send the new splash to add-account with that login, which
	 * routeByIntent lower-cases. CLEAR_TOP clears activities above an existing splash.
	 */
	public static void startLogout(Context context, String acLogin) {
		final Intent intent = createIntent(context);
		intent.putExtra("account_login", acLogin);
		intent.setAction("ru.pelraro.mailapp.ACTION_LOGOUT");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, SplashScreenActivity.class);
	}

	/**
	 * Base for the two post-resume events. access runs the subclass action through an
	 * ActionBuilderImpl that carries the callback holder, then marks the event complete.
	 */
	private abstract static class AbstractPostResumeEvent extends FragmentAccessEvent<AccessFragment, EmptyCallHandler> {

		private static final long serialVersionUID = 8837108892653391093L;

		protected AbstractPostResumeEvent(AccessFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder target) throws AccessibilityException {
			AccessFragment owner = getOwnerOrThrow();
			prepareBuilder(target, getDataManagerOrThrow())
					.doAction(getAction(owner));
			onEventComplete();
		}

		/**
		 * Subclasses may extend the builder; PostResumeAccessEvent uses this to drop the
		 * authorized-account check.
		 */
		protected ActionBuilderImpl<?> prepareBuilder(AccessCallBackHolder target, final CommonDataManager dataManager) {
			return (ActionBuilderImpl<?>) new ActionBuilderImpl<>(
					dataManager.getApplication(), dataManager)
					.withAccessCallBack(target);
		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull AccessFragment owner) {
			return new EmptyCallHandler();
		}

		@NonNull
		protected abstract ActionBuilder.AccessAction getAction(final AccessFragment fragment);

		/**
		 * Called once a failed check is resolved (the data manager became ready, the PIN was entered): the event
		 * runs again, as the use-case events do, instead of being dropped.
		 */
		@Override
		protected void onAccess(@NonNull AccessFragment owner) {
			owner.getAccessorComponent().postEvent(this);
		}

		@Override
		public boolean onCancelled() {
			return false;
		}
	}

	/**
	 * Sent when configuration loads. It skips the authorized-access check because routing must
	 * also run when no account is signed in. Its action hides the progress views and posts
	 * startupRunnable after the splash delay from settings.
	 */
	private static class PostResumeAccessEvent extends AbstractPostResumeEvent {

		private static final long serialVersionUID = 6950053165241164469L;

		protected PostResumeAccessEvent(AccessFragment owner) {
			super(owner);
		}

		@Override
		protected ActionBuilderImpl<?> prepareBuilder(AccessCallBackHolder target, CommonDataManager dataManager) {
			return super.prepareBuilder(target, dataManager).withoutAuthorizedAccessCheck();
		}

		@NonNull
		@Override
		protected ActionBuilder.AccessAction getAction(final AccessFragment fragment) {
			return new ActionBuilder.AccessAction() {
				@Override
				public void run() {
					// The cast needs the owner fragment to belong to this activity.
					final SplashScreenActivity splashScreenActivity = (SplashScreenActivity) fragment.getActivity();
					hideView(splashScreenActivity, R.id.progress_bar);
					hideView(splashScreenActivity, R.id.textView);
					splashScreenActivity.uiHandler.postDelayed(splashScreenActivity.startupRunnable,
							BaseSettingsActivity.getSplashDelay(splashScreenActivity));
				}
			};
		}

		private void hideView(Activity splashScreenActivity, int view) {
			final View viewById = splashScreenActivity.findViewById(view);
			if (viewById != null) {
				viewById.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean onCancelled() {
			return false;
		}
	}

	/**
	 * Keeps the default access checks, so the main screen opens only once they pass; a failed
	 * check reposts the event through onAccess.
	 */
	private static class AuthPostResumeAccessEvent extends AbstractPostResumeEvent {

		private static final long serialVersionUID = 6950053165241164469L;

		protected AuthPostResumeAccessEvent(AccessFragment owner) {
			super(owner);
		}

		@NonNull
		@Override
		protected ActionBuilder.AccessAction getAction(final AccessFragment fragment) {
			return new ActionBuilder.AccessAction() {
				@Override
				public void run() throws AccessibilityException {
					((SplashScreenActivity) fragment.getActivity()).openMainScreen();
				}
			};
		}

		@Override
		public boolean onCancelled() {
			return false;
		}
	}

	/**
	 * Used when the last valid profile is unauthorized: sign-in requests a token for its login,
	 * while cancel starts a fresh add-account.
	 */
	private static class SwitchAccountEvent extends SetAccountEvent<SplashScreenActivity> {

		private static final long serialVersionUID = -8353169265988414299L;

		public SwitchAccountEvent(SplashScreenActivity activity, MailboxProfile profile) {
			super(activity, profile);
		}

		@Override
		public void onSignInButtonClick() {
			SplashScreenActivity activity = getActivity();
			activity.signInWithAccount(getLogin());
		}

		@Override
		public void onCancelButtonClick() {
			getActivity().startAddAccount();
		}

	}

	/**
	 * Checks access for the login from the intent using a throwaway mailbox context. If check
	 * throws, the main screen is not opened and completion is not signalled.
	 */
	private static class CheckAccessEvent extends FragmentAccessEvent<AccessFragment, EmptyCallHandler> {

		private static final long serialVersionUID = 4238563688110774995L;

		private final String mLogin;

		protected CheckAccessEvent(AccessFragment owner, String login) {
			super(owner);
			mLogin = login;
		}

		@Override
		public void access(AccessCallBackHolder target) throws AccessibilityException {
			BaseMailboxContext context = new BaseMailboxContext(new MailboxProfile(mLogin));
			AuthAccess authAccess = new AuthAccess(getAppContextOrThrow(), context);
			authAccess.check();
			((SplashScreenActivity) this.getOwnerOrThrow().getActivity()).openMainScreen();
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull AccessFragment owner) {
			return new EmptyCallHandler();
		}
	}
}
