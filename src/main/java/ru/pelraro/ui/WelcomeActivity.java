/*
 * Drives the welcome screen. It optionally shows a registration-share fragment, then steps through
 * a chain of fragment factories: storage permission, contacts permission, then the welcome
 * fragment. Each factory says whether its screen is needed, what title to use, and whether the
 * create-account button is visible. Permission results and leaving the share fragment both call
 * showNextScreen, so the single "ordered_fragment_tag" slot always holds the current step. When
 * SmartLock saving is enabled, a fresh start connects a Google Play services credentials client,
 * and its connection callback saves the account's login and password through saveCredential.
 */
package ru.pelraro.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.auth.LoginSuggestFragmentAccessor;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.auth.LoginSuggestSettingsImpl;
import ru.pelraro.ui.fragments.ContactsPermissionFragment;
import ru.pelraro.ui.fragments.ExternalStoragePermissionFragment;
import ru.pelraro.ui.fragments.PermissionsFragment;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.mailbox.RegShareFragment;
import ru.pelraro.ui.fragments.mailbox.WelcomeFragment;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "WelcomeActivity")
public class WelcomeActivity extends BaseMailActivity implements ResultCallback, LoginSuggestFragment.LoginSuggestInterface,
		LoginSuggestFragment.LoginSuggestSettingsSelector, PermissionsFragment.PermissionGrantListener, RegShareFragment.RegShareActivity {
	/**
	 * Shared by the static nested listeners and callbacks below, which cannot reach instance
	 * state.
	 */
	private static final Log log = Log.getLog(WelcomeActivity.class);

	/**
	 * Set only by connectCredentialsClient, so saveCredential assumes that ran first and the
	 * client connected.
	 */
	private GoogleApiClient googleApiClient;

	@Override
	public void onResult(Result result) {
		// The raw ResultCallback is registered only in saveCredential, so every result arriving
		// here is the save Status.
		handleSaveResult((Status) result);
	}

	@Override
	@Analytics
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WelcomeDesignDelegate welcomeDesignDelegate = WelcomeDesignDelegate.create(this);
		welcomeDesignDelegate.attach();
		// After recreation the flag comes from the saved bundle rather than the intent, so the
		// share screen survives rotation or process death.
		if (shouldShowRegShare(savedInstanceState)) {
			showRegShareFragment();
		}
		setupBackground();
		findViewById(R.id.welcome_create_account_container).setOnClickListener(new CreateAccountClickListener());
		showLoginSuggestions(getSuggestSettings());
		// Permission and welcome fragments are restored by the FragmentManager after recreation,
		// so the chain and credential client start only on a fresh launch.
		if (savedInstanceState == null) {
			// Relies on showRegShareFragment having executed its transaction synchronously;
			// otherwise the tag lookup would miss the new fragment and both screens would be
			// added.
			if (!isRegShareShown()) {
				showNextScreen();
			}
			final boolean saveToSmartLock = SettingsActivity.isSaveToSmartLockEnabled(getApplicationContext());
			log.d("saveToSmartlockAfterLogin = " + saveToSmartLock);
			if (saveToSmartLock) {
				connectCredentialsClient();
			}
		} else {
			// Restores the button visibility written by onSaveInstanceState, because the factory
			// that decided it is not consulted again on recreation.
			setCreateAccountVisible(savedInstanceState.getBoolean("show_add_account"));
		}
		// Starts on every onCreate, including recreations.
		PerformanceMonitor.fromContext(getApplicationContext()).getPermissionsTrace().start();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// The cast to Object lets this instanceof compile however DummyContext relates to this
		// class; logging is skipped when the activity is a DummyContext.
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.from(this).logEvent("Welcome_View", params);
		}
	}

	public String getAccountKey() {
		// Throws when the launching intent lacks the account key extra; connectCredentialsClient
		// depends on it, so enabling SmartLock saving without that extra crashes onCreate.
		Intent intent = getMailActivity().getIntent();
		if (!intent.hasExtra("welcome_screen_account_key")) {
			throw new IllegalArgumentException("account not found");
		}

		return intent.getStringExtra("welcome_screen_account_key");
	}

	private void connectCredentialsClient() {
		// The application context is used so the client outlives no activity; the activity itself
		// reaches the callbacks only through a weak reference.
		googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
				.addConnectionCallbacks(new ConnectionCallbacksImpl(getApplicationContext(), this, getAccountKey()))
				.addOnConnectionFailedListener(new OnConnectionFailedListenerImpl())
				.addApi(Auth.CREDENTIALS_API).build();
		googleApiClient.connect();
	}

	/**
	 * The null check tolerates layouts that lack the container.
	 */
	private void setCreateAccountVisible(boolean visible) {
		View createAccountContainer = findViewById(R.id.welcome_create_account_container);
		if (createAccountContainer != null) {
			createAccountContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void handleSaveResult(Status status) {
		if (status.isSuccess()) {
			log.d("Credentials saved");
		} else if (status.hasResolution()) {
			// Try to resolve the save request. This will prompt the user if
			// the credential is new.
			try {
				// On success, the outcome returns through onRequestResult under
				// SAVE_SMART_LOCK_ACCOUNT, where it is only logged.
				status.startResolutionForResult(this, RequestCode.SAVE_SMART_LOCK_ACCOUNT.id());
			} catch (IntentSender.SendIntentException e) {
				// Could not resolve the request
				log.d("SendIntentException, Save failed");
			}
		} else {
			log.d("Save failed , result = " + status.getStatusMessage() + ", status code = " + status.getStatusCode());
		}
	}


	void saveCredential(Credential credential) {
		// Must run after googleApiClient is connected; it is called only from
		// ConnectionCallbacksImpl.onConnected.
		Auth.CredentialsApi.save(googleApiClient, credential).setResultCallback(this);
	}

	private String getLoginSuggestionsFragmentTag() {
		return getString(R.string.welcome_login_suggestions_fragment_tag);
	}

	private ConfigurationRepository getConfigurationRepository(  ) {
		return Locator.from( this ).locate( ConfigurationRepository.class );
	}

	private boolean shouldShowRegShare(Bundle savedInstanceState) {
		// A missing extra and an explicit false both mean no share screen.
		if( savedInstanceState == null ) {
			return getIntent().hasExtra( "show_reg_share" ) &&
					getIntent().getBooleanExtra( "show_reg_share", false );
		} else {
			return savedInstanceState.getBoolean( "show_reg_share" );
		}
	}

	private void showRegShareFragment() {
		final Fragment fragment = new RegShareFragment();
		final FragmentManager fm = getSupportFragmentManager();
		// commitAllowingStateLoss lets this run even after state was saved, at the cost of
		// possibly losing the transaction on restore.
		fm.beginTransaction()
				.replace( R.id.reg_share_fragment, fragment, "reg_share_fragment" )
				.commitAllowingStateLoss();
		// Runs the replace immediately so isRegShareShown is true right after this call returns.
		fm.executePendingTransactions();
		getSupportActionBar().setTitle( R.string.reg_share_title );
	}

	private void setupBackground() {
		// The static call runs first, then the instance bound to the background ImageView is
		// applied with a placeholder colour.
		BackgroundFromNetworkSetter.setupBackground(this);
		final ImageView backgroundImage = (ImageView) findViewById( R.id.picture_background );
		BackgroundFromNetworkSetter.create( this, backgroundImage, R.color.color_bg_placeholder ).apply();
	}

	/**
	 * The fixed tag is how getCurrentFragmentFactory finds the active step later; each call
	 * replaces the previous step in the container.
	 */
	private void replaceOrderedFragment(Fragment newFragment) {
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction()
				.replace(R.id.fragment_container, newFragment, "ordered_fragment_tag")
				.commitAllowingStateLoss();
	}


	@Override
	public void onGranted() {
		// Granting and denying both advance the chain, so a refusal never blocks the welcome
		// screen.
		showNextScreen();
	}

	@Override
	public void onDenied() {
		showNextScreen();
	}

	/**
	 * Title and button visibility come from the same factory that builds the fragment, keeping all
	 * three consistent for one step.
	 */
	private void showNextScreen() {
		FragmentFactory nextFactory = getCurrentFragmentFactory();
		setCreateAccountVisible(nextFactory.isAddAccountShown());
		getSupportActionBar().setTitle( nextFactory.getScreenTitleRes() );
		replaceOrderedFragment(nextFactory.createFragment(getContext()));
	}

	private FragmentFactory getCurrentFragmentFactory() {
		// When a step is already on screen, its factory comes from FragmentFactory.from; only on
		// first entry does the chain start from the beginning.
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("ordered_fragment_tag");
		if (currentFragment == null) {
			return resolveFragmentFactory();
		} else {
			return FragmentFactory.from( currentFragment );
		}
	}

	/**
	 * Example: on an SDK below M, the storage factory's shouldBeShown is false, so it logs its
	 * analytics event and resolution moves on to the next factory.
	 */
	private FragmentFactory resolveFragmentFactory() {
		FragmentFactory fragmentFactory = new ExtStoragePermissionFragmentFactory();
		if (!fragmentFactory.shouldBeShown(getContext())) {
			fragmentFactory = fragmentFactory.resolveNextFragmentFactory(getContext());
		}
		return fragmentFactory;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
			case android.R.id.home:
				// The up button only closes the share screen, leaving the activity open, whereas
				// on other screens it finishes with RESULT_CANCELED.
				if( isRegShareShown() ) {
					finishSharing();
				} else {
					finishCancelled();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Locks portrait on each resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onBackPressed() {
		if( isRegShareShown() ) {
			finishSharing();
		} else {
			finishCancelled();
			super.onBackPressed();
		}
	}

	@Override
	protected void onRequestResult(RequestCode code, int resultCode, Intent data) {
		super.onRequestResult(code, resultCode, data);
		switch (code) {
			case CREATE_ACCOUNT:
				// Both a completed and a cancelled registration finish this screen with RESULT_OK;
				// any other result code leaves it open.
				if (resultCode == RESULT_CANCELED || resultCode == RESULT_OK) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			case SAVE_SMART_LOCK_ACCOUNT:
				if (resultCode == RESULT_OK) {
					log.d("Credentials saved");
				} else {
					log.d("Canceled by user");
				}
				break;
		}
	}

	private void finishCancelled() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void setAvatar(ImageView avatarView, int index) {
		// Ignores index and always shows the generic conversation avatar.
		avatarView.setImageResource(R.drawable.avatar_conversation);
	}

	@Override
	public void setAvatarForAccount(ImageView avatarView, String login, int index) {
		// Loads the avatar for login into avatarView, with this activity passed as the loader's
		// context.
		Locator.from(this).locate(ImageLoaderRepository.class).getSafeAvatarLoader(login).loadAvatar(avatarView, null, this);
	}

	protected void showLoginSuggestions(LoginSuggestFragment.LoginSuggestSettings settings) {
		final String fragmentTag = getLoginSuggestionsFragmentTag();
		// The lookup may return null; the accessor decides from settings whether an existing
		// suggestion fragment should be removed.
		Fragment result = getSupportFragmentManager().findFragmentByTag(fragmentTag);
		LoginSuggestFragmentAccessor loginSuggestFragmentAccessor = new LoginSuggestFragmentAccessor(
                result, settings);
        loginSuggestFragmentAccessor.removeFragmentIfNeeded();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both keys are read back in onCreate: show_reg_share by shouldShowRegShare and
		// show_add_account by setCreateAccountVisible.
		outState.putBoolean( "show_reg_share", isRegShareShown() );
		outState.putBoolean("show_add_account", isCreateAccountVisible());
	}

	private boolean isCreateAccountVisible() {
		View createAccountContainer = findViewById(R.id.welcome_create_account_container);
		// isShown is true only if the view and all its ancestors are visible, so a hidden parent
		// also saves false.
		return createAccountContainer != null && createAccountContainer.isShown();
	}

	private boolean isRegShareShown() {
		return getSupportFragmentManager().findFragmentByTag("reg_share_fragment") != null;
	}

	@Override
	public void finishSharing() {
		// Called both from back/up handling and by RegShareFragment through RegShareActivity.
		final FragmentManager fm = getSupportFragmentManager();
		final Fragment fragment = fm.findFragmentByTag( "reg_share_fragment" );
		fm.beginTransaction()
				.remove( fragment )
				.commitAllowingStateLoss();
		// Executes the removal before the next step is placed, so isRegShareShown turns false
		// straight away.
		fm.executePendingTransactions();
		showNextScreen();
	}

	@NonNull
	@Override
	public LoginSuggestFragment.LoginSuggestSettings getSuggestSettings() {
		final ConfigurationRepository configurationRepository = getConfigurationRepository();
		// A new settings object is built from the current configuration on every call, including
		// the one in onCreate.
		return new LoginSuggestSettingsImpl( configurationRepository.getConfiguration() );
    }

	protected void openRegistration() {
		startActivityForCode(buildRegistrationIntent(), RequestCode.CREATE_ACCOUNT);
	}

	private Intent buildRegistrationIntent() {
		// An implicit action limited to this app's own package, tagged with the Welcome source for
		// the registration screen.
		return new Intent().setAction("ru.pelraro.auth.REGISTRATION").putExtra("extra_registration_from", "Welcome").setPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	@Analytics
	private void logNewRegistrationClicked( ) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.from(this).logEvent("Welcome_New_Registration_Clicked_Action", params);
		}
	}

    @Override
    public String getAccountType() {
        // Also used as the account type when ConnectionCallbacksImpl builds the Account whose
        // password it reads.
        return "com.my.mail";
    }

    @Override
    public String getScreenName() {
        return "Welcome";
    }

	private class CreateAccountClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Logged before navigating, so every click is counted even if the registration
			// activity fails to start.
			logNewRegistrationClicked();
			openRegistration();
		}
	}

	private static class OnConnectionFailedListenerImpl implements GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			log.d("smartlock onConnectionFailed");
		}
	}

	private static class ConnectionCallbacksImpl implements GoogleApiClient.ConnectionCallbacks {

		/**
		 * Weak so the pending connection callback does not keep a destroyed activity reachable; if
		 * it has been collected, nothing is saved.
		 */
		private final WeakReference<WelcomeActivity> activityRef;
		private final Context context;
		/**
		 * The account key from the launching intent, used as both the Account name and the
		 * credential id.
		 */
		private final String accountName;

		private ConnectionCallbacksImpl(Context context, WelcomeActivity welcomeActivity, String accountName) {
			this.context = context;
			this.activityRef = new WeakReference<>(welcomeActivity);
			this.accountName = accountName;
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			log.d("smartlock onConnected");
			final WelcomeActivity activity = activityRef.get();
			if (activity != null) {
				// Saving is skipped while the activity is not resumed, since a resolution prompt
				// may follow, and also when PIN protection is enabled.
				if (activity.isActivityResumed() && !ProtectionSettingsActivity.isPinEnabled(activity)) {
					activity.saveCredential(buildCredential());
				}
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			log.d("smartlock onConnectionSuspended");
		}

		private Credential buildCredential() {
			final Account account = new Account(accountName, "com.my.mail");
			// Reads the stored password through the account manager wrapper for the account built
			// above.
			final String password = Authenticator.getAccountManagerWrapper(context).getPassword(account);
			return new Credential.Builder(accountName).setPassword(password).build();
		}
	}

	private static class WelcomeFragmentFactory extends FragmentFactory {
		private static final long serialVersionUID = 2223199725752255927L;

		@Override
		protected Fragment createFragment() {
			return new WelcomeFragment();
		}

		@Override
		@NonNull
		FragmentFactory getNextFragmentFactory() {
			// The welcome step ends the chain here.
			return new StubFactory();
		}

		@Override
		public int getScreenTitleRes() {
			return R.string.add_your_email;
		}

		@Override
		public boolean isAddAccountShown() {
			// The only step that shows the create-account button.
			return true;
		}

		@Override
		public boolean shouldBeShown(Context context) {
			// Always shown, so resolving the chain always ends on a concrete screen once both
			// permission steps are skipped.
			return true;
		}
	}

	private static class ExtStoragePermissionFragmentFactory extends BasePermissionFragmentFactory {
		private static final long serialVersionUID = -9024537525740366550L;

		@Override
		protected Fragment createFragment() {
			return new ExternalStoragePermissionFragment();
		}

		@Override
		@NonNull
		public FragmentFactory getNextFragmentFactory() {
			return new ContactsPermissionFragmentFactory();
		}

		@Override
		public boolean shouldBeShown(Context context) {
			// Requested only on M or later, where runtime permissions exist, and only while the
			// permission is still missing.
			boolean shouldBeShown = !Permission.WRITE_EXTERNAL_STORAGE.isGranted(context)
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
			if (!shouldBeShown) {
				// Records that the storage prompt was skipped whenever it is not needed, as a
				// NotShown resolution.
				sendStorageAccessAnalytics(context);
			}
			return shouldBeShown;
		}

		@Analytics
		private void sendStorageAccessAnalytics(Context context) {
			Map<String, String> params = new LinkedHashMap<>();
			params.put("Resolution", "NotShown");
			if (!(context instanceof DummyContext)) {
				AnalyticsLogger.from(context).logEvent("StorageAccess_View_Resolution_State", params);
			}
		}
	}

	private static class ContactsPermissionFragmentFactory extends BasePermissionFragmentFactory {
		private static final long serialVersionUID = -8764699142074401631L;

		@Override
		protected Fragment createFragment() {
			return new ContactsPermissionFragment();
		}

		@Override
		@NonNull
		FragmentFactory getNextFragmentFactory() {
			return new WelcomeFragmentFactory();
		}

		@Override
		public boolean shouldBeShown(Context context) {
			// Same rule as the storage step: shown on M or later only while READ_CONTACTS is not
			// granted.
			boolean shouldBeShown = !Permission.READ_CONTACTS.isGranted(context)
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
			if (!shouldBeShown) {
				// Records a NotShown resolution each time the contacts step is skipped.
				sendContactsAccessAnalytics(context);
			}
			return shouldBeShown;
		}

		@Analytics
		private void sendContactsAccessAnalytics(Context context) {
			Map<String, String> params = new LinkedHashMap<>();
			params.put("Resolution", "NotShown");
			if (!(context instanceof DummyContext)) {
				AnalyticsLogger.from(context).logEvent("ContactAccess_View_Resolution_State", params);
			}
		}
	}

	/**
	 * Shared by both permission steps: the same title, and the create-account button hidden while
	 * asking for permissions.
	 */
	private static abstract class BasePermissionFragmentFactory extends FragmentFactory {

		private static final long serialVersionUID = 8423427341748860698L;

		@Override
		public int getScreenTitleRes() {
			return R.string.permission_activity_title;
		}

		@Override
		public boolean isAddAccountShown() {
			return false;
		}
	}

}
