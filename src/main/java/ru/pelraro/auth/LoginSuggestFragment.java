/*
 * Offers a returning user a sign-in suggestion: it first asks the Google Play services Credentials
 * API for a saved password credential, and otherwise falls back to device accounts from
 * AccountManager, shown in a panel that slides up. Each onResume runs startSignInSuggest, which
 * picks a path from the subclass's settings, network availability, two counters kept in default
 * shared preferences, and the suggestWasShown flag that survives state restore. Credential results
 * come in through onResult and either log in through the host's AuthMessageCallback or open an
 * account chooser. Chooser and resolution results return through onActivityResult under three
 * request codes. The host activity must implement the interfaces it is cast to.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.util.DomainUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.NetworkUtils;

/**
 * Subclasses supply the settings through getSuggestSettings. A null value turns the whole flow
 * off: onResume starts nothing and onStop skips the disconnect.
 */
@LogConfig(logLevel = Level.D, logTag = "LoginSuggestFragment")
public abstract class LoginSuggestFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback {

	private static final Log logger = Log.getLog(LoginSuggestFragment.class);
	private View panelView;
	private View signInButton;
	private ImageView avatarView;
	private TextView titleView;
	private TextView subtitleView;
	private LoginSuggestSettings settings;
	/**
	 * Becomes true once any suggestion is shown: a panel, a credential, or the resolution dialog.
	 * After that, this fragment makes no further suggestions. It is saved in onSaveInstanceState
	 * and restored in onCreateView.
	 */
	private boolean suggestWasShown = false;
    /**
     * Built once in onCreate, connected on each resume that has network, and disconnected in
     * onStop under the same settings guard.
     */
    private GoogleApiClient googleApiClient;
    private CredentialRequest credentialRequest;
    /**
     * Holds the attached context only when that context implements AuthMessageCallback, and is
     * cleared on detach. loginWithSmartLockCredential sends the login message through it.
     */
    private AuthMessageCallback messageCallback;

    /**
     * Closing hides the panel but leaves suggestWasShown set, so the panel does not come back on
     * the next resume of this instance.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            trackCloseAccountManager();
            hidePanel();
        }
    };

    /**
     * The only place this fragment registers itself as a result callback is
     * loadSmartLockCredential, so each result reaching here comes from a credential request.
     */
    @Override
    public void onResult(@NonNull Result result) {
        handleCredentialResult((CredentialRequestResult) result);
    }

	/**
	 * Like the other track methods, this builds an event map and skips logging when the activity
	 * is a DummyContext.
	 */
	@Analytics
	private void trackCloseAccountManager() {
		FragmentActivity activity = getActivity();
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("CloseAccountManager_Action", map);
		}
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthMessageCallback) {
            messageCallback = (AuthMessageCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        messageCallback = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client carries only the Credentials API. Its connection callbacks on this fragment
        // only write to the log.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        // Asks for credentials that were saved together with a password.
        credentialRequest = new CredentialRequest.Builder().setSupportsPasswordLogin(true).build();
    }

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false because the fragment framework adds the
		// returned view itself.
		View view = inflater.inflate(R.layout.k, container, false);
		panelView = view.findViewById(R.id.aY);
		signInButton = view.findViewById(R.id.aZ);
		avatarView = (ImageView) view.findViewById(R.id.Y);
		// The title and subtitle are looked up inside the panel, not in the root view.
		titleView = (TextView) panelView.findViewById(R.id.ba);
		subtitleView = (TextView) panelView.findViewById(R.id.be);
        panelView.findViewById(R.id.t).setOnClickListener(closeClickListener);
		// Settings are read on every view creation. A null value disables both the resume logic
		// and the onStop disconnect.
		settings = getSuggestSettings();
		// Restoring the flag keeps a rotation after a shown suggestion from offering it again.
		if (savedInstanceState != null && settings != null) {
			suggestWasShown = savedInstanceState.getBoolean("suggest_was_shown");
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (settings != null) {
			startSignInSuggest();
		}
	}

	/**
	 * Does nothing, not even connect, without a context or network. For example, with Smart Lock
	 * enabled and a try count of 4, credentials are requested. At a count of 5, the limit is
	 * recorded and the AccountManager path runs instead. With Smart Lock disabled, the
	 * AccountManager path runs directly.
	 */
	private void startSignInSuggest() {
		logger.d("onResume, settings= " + settings);
		Context context = getContext();
		if (context != null && NetworkUtils.isNetworkAvailable(context)) {
            googleApiClient.connect();
			if (!suggestWasShown) {
				if (settings.isSmartLockEnabled()) {
					// The counter lives in default shared preferences. It goes up when a
					// credential is used or a resolution dialog starts, so after five the Smart
					// Lock path stays off for this install.
					if (getSmartLockTryCount() < 5) {
						loadSmartLockCredential();
					} else {
						trackSmartLockLimitExceeded();
						checkAccountManager();
					}
				} else {
                    checkAccountManager();
				}
			}
		}
	}

	@Analytics
	private void trackSmartLockLimitExceeded() {
		FragmentActivity activity = getActivity();
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("SmartLockLimitExceeded_State", map);
		}
	}

	/**
	 * Results go to onResult. The request waits at most five seconds for the result.
	 */
	public void loadSmartLockCredential() {
		logger.d("loadSmartLockCredential");
		PendingResult<CredentialRequestResult> pendingResult= Auth.CredentialsApi.request(googleApiClient, credentialRequest);
		pendingResult.setResultCallback(this, 5, TimeUnit.SECONDS);
	}

	/**
	 * The eligible accounts and screen name are read before the enabled check. When enabled and
	 * under the limit, more than one account shows the generic panel, exactly one shows a named
	 * panel, and none only records "none". For example, with three eligible accounts and a show
	 * count of 2, the generic panel appears and showPanel raises the count to 3.
	 */
	private void checkAccountManager() {
		logger.d("checkAccountManager,settings= " + settings);
		String[] eligibleAccounts = getEligibleAccounts();
		String screenName = getSuggestInterface().getScreenName();
		if (settings.isAccountManagerEnabled()) {
			// showPanel increments this count on every display, so at most five panels appear
			// across launches.
			if (getAccountManagerShowCount() < 5) {
				if (eligibleAccounts.length > 1) {
					showAccountManagerPanel(eligibleAccounts, screenName);
					logger.d("many account from account manager");
					trackAccountManagerResult("many");
				} else if (eligibleAccounts.length == 1) {
					showSingleAccountPanel(eligibleAccounts[0], screenName);
					logger.d("one account from account manager");
					trackAccountManagerResult("one");
				} else {
					logger.d("empty account from account manager");
					trackAccountManagerResult("none");
				}
			} else {
				trackAccountManagerLimitExceeded();
			}
		}
	}

	@Analytics
	private void trackAccountManagerResult(@Analytics.Param String accountState) {
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("accounts", String.valueOf(accountState));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("CheckAccountManager_Result", map);
		}
	}

	@Analytics
	private void trackAccountManagerLimitExceeded() {
		FragmentActivity activity = getActivity();
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("AccountManagerLimitExceeded_State", map);
		}
	}

	/**
	 * Generic panel: a two-line title, no subtitle and a generic avatar. A click opens the chooser
	 * with all the accounts.
	 */
	@Analytics
	private void showAccountManagerPanel(String[] fetchedAccount, @Analytics.Param String screenName) {
		String title = getString(R.string.ar);
		titleView.setText(title);
		titleView.setMaxLines(2);
		subtitleView.setVisibility(View.GONE);
		getSuggestInterface().setAvatar(avatarView, getResources().getDimensionPixelSize(R.dimen.d));
		showPanel(new SignInClickListener(fetchedAccount));
		suggestWasShown = true;
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Single", "0");
		map.put("From", String.valueOf(screenName));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("AccountManager_Panel_View", map);
		}
	}

	/**
	 * Named panel: the account is shown as the subtitle and its avatar is set. The view event is
	 * dropped when evaluator.abort() returns true after evaluating the account.
	 */
	@Analytics
	private void showSingleAccountPanel(@Analytics.Param String account, @Analytics.Param String screenName) {
		String title = getString(R.string.as);
		titleView.setText(title);
		titleView.setMaxLines(1);
		subtitleView.setVisibility(View.VISIBLE);
		subtitleView.setText(account);
		getSuggestInterface().setAvatarForAccount(avatarView, account, getResources().getDimensionPixelSize(R.dimen.d));
		showPanel(new SignInClickListener(new String[]{account}));
		suggestWasShown = true;
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Single", "1");
		Authenticator.DomainLogEvaluator evaluator = new Authenticator.DomainLogEvaluator();
		map.put("Domain", String.valueOf(evaluator.evaluate(account)));
		boolean skipLogging = evaluator.abort();
		map.put("From", String.valueOf(screenName));
		if (!((Object) activity instanceof DummyContext) && !skipLogging) {
			AnalyticsLogger.getInstance(activity).logEvent("AccountManager_Panel_View", map);
		}
	}

	/**
	 * The host activity must implement LoginSuggestInterface, or this cast throws
	 * ClassCastException.
	 */
	private LoginSuggestInterface getSuggestInterface() {
		return (LoginSuggestInterface) getActivity();
	}

    private FragmentNavigatorInterface getNavigatorInterface() {
        return (FragmentNavigatorInterface) getActivity();
    }

    private String[] getEligibleAccounts() {
		List<String> filteredAccounts = new ArrayList<>();
		List<String> domains = settings.getDomainsForSignInSuggests();
		List<String> accountTypes = settings.getAccountManagerTypesForSignInSuggests();
		for (Account account : AccountManager.get(getActivity().getApplicationContext()).getAccounts()) {
			String name = account.name;
			boolean isEmail = LoginScreenFragment.isEmail(name);
			boolean isInDomains = domains == null || domains.isEmpty() || (isEmail && domains.contains(DomainUtils.extractDomain(name)));
			boolean isInAccountTypes = accountTypes == null || accountTypes.isEmpty() || accountTypes.contains(account.type);
			boolean isExcludeAccount = isAccountExcluded(name);
			if (isEmail && isInDomains && isInAccountTypes && !isExcludeAccount) {
				filteredAccounts.add(name);
			}
		}
		// The result keeps the order in which AccountManager returned the accounts.
		return filteredAccounts.toArray(new String[filteredAccounts.size()]);
	}

	private boolean isAccountExcluded(String account) {
		return LoginScreenFragment.isAccountExcluded(getActivity(), account, getSuggestInterface().getAccountType());
	}

    /**
     * Results that arrive after a suggestion was shown, or while the fragment is not resumed, are
     * ignored. On success the flag is set even when the credential id is excluded. In that case
     * nothing is shown and the counter stays unchanged. Failures go to handleCredentialStatus.
     */
    public void handleCredentialResult(@NonNull CredentialRequestResult result) {
        if (!suggestWasShown && isResumed()) {
            if (result.getStatus().isSuccess()) {
                suggestWasShown = true;
                if (!isAccountExcluded(result.getCredential().getId())) {
                    incrementSmartLockTryCount();
                    handleCredential(result.getCredential());
                }
            } else {
                handleCredentialStatus(result.getStatus());
            }
        }
    }

	/**
	 * The pre-draw listener runs once and removes itself. At that point the measured height is
	 * known, so the panel is placed its own height below and animated up with alpha 1 over 200 ms.
	 * Returning true lets the frame draw.
	 */
	private void showPanel(View.OnClickListener onClickListener) {
		incrementAccountManagerShowCount();
		signInButton.setOnClickListener(onClickListener);
		panelView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				panelView.getViewTreeObserver().removeOnPreDrawListener(this);
				panelView.setTranslationY(panelView.getMeasuredHeight());
				panelView.animate().alpha(1f).translationY(0f).setDuration(200);
				return true;
			}
		});
	}

	/**
	 * The click listener is cleared before the animation, so a tap during the slide-out cannot
	 * open a second chooser.
	 */
	private void hidePanel() {
		signInButton.setOnClickListener(null);
		signInButton.setClickable(false);
		panelView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				panelView.getViewTreeObserver().removeOnPreDrawListener(this);
				panelView.animate().alpha(0f).translationY(panelView.getMeasuredHeight()).setDuration(200);
				return true;
			}
		});
	}

	/**
	 * Protected so subclasses can resolve the type differently. The base version passes null as
	 * the second argument.
	 */
	protected Authenticator.Type getAuthenticatorType(String account) {
		return Authenticator.resolveType(account, null);
	}

	/**
	 * An id that fails the login pattern only produces a toast. A password with type DEFAULT logs
	 * in directly. Any other case opens the chooser with the single account under code 3469.
	 */
	private void handleCredential(Credential credential) {
		String account = credential.getId();
		if (isCredentialIdValid(account)) {
			Authenticator.Type type = getAuthenticatorType(account);
			if (credential.getPassword() != null && type == Authenticator.Type.DEFAULT) {
				trackSmartLockResult("OneAccountWithPassword");
                loginWithSmartLockCredential(account, credential, type);
			} else {
                trackSmartLockResult("OneAccountWithoutPassword");
				startAccountChooser(new String[]{account}, 3469);
			}
		} else {
			showToast(getString(R.string.av), false);
		}
	}

    protected void showToast(String message, boolean isLong) {
        Toast.makeText(getActivity(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

	/**
	 * Packs the account, password and type into an AUTHENTICATE message with "from" set to
	 * "SmartLock". It relies on the attached context implementing AuthMessageCallback. The
	 * analytics event is sent after the message.
	 */
	@Analytics
	private void loginWithSmartLockCredential(@Analytics.Param String account, Credential credential, Authenticator.Type type) {
		Bundle authData = new Bundle();
		authData.putString("authAccount", account);
		authData.putString("password", credential.getPassword());
		authData.putString("mailru_accountType", type.toString());
		Bundle extraBundle = new Bundle();
		extraBundle.putString("from", "SmartLock");
		authData.putBundle("extra_bundle", extraBundle);
		messageCallback.onMessageHandle(new Message(Message.Id.AUTHENTICATE, authData));
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", "Login");
		map.put("Success", "true");
		Authenticator.DomainLogEvaluator evaluator = new Authenticator.DomainLogEvaluator();
		map.put("Domain", String.valueOf(evaluator.evaluate(account)));
		boolean skipLogging = evaluator.abort();
		if (!((Object) activity instanceof DummyContext) && !skipLogging) {
			AnalyticsLogger.getInstance(activity).logEvent("SmartLock_Action", map);
		}
	}

	/**
	 * matches() requires the whole id to fit the pattern, not just a part of it.
	 */
	private boolean isCredentialIdValid(String id) {
		return Authenticator.CredentialsValidator.LOGIN_PATTERN.matcher(id).matches();
	}

	/**
	 * An implicit intent whose action comes from a string resource carries the account array. The
	 * result returns to onActivityResult under the given code.
	 */
	private void startAccountChooser(String[] accounts, int requestCode) {
		Intent intent = new Intent(getString(R.string.a));
		intent.putExtra("accounts", accounts);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns 0 when the key was never written.
	 */
	private int getSmartLockTryCount() {
		int value = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
			"smart_lock_try_count", 0);
		logger.d("getSmartLockTryCount = " + value);
		return value;
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk later, so the next read
	 * sees the new value.
	 */
	private void incrementSmartLockTryCount() {
		int value = getSmartLockTryCount();
		logger.d("incrementSmartLockTryCount , from " + value + " to " + (value + 1));
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(
			"smart_lock_try_count", value + 1).apply();
	}

	private int getAccountManagerShowCount() {
		int value = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
			"account_manager_show_time", 0);
		logger.d("getAccountManagerSuggestShowCount , " + value);
		return value;
	}

	private void incrementAccountManagerShowCount() {
		int value = getAccountManagerShowCount();
		logger.d("incrementAccountManagerSuggestShowCount , from " + value + " to " + (value + 1));
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(
			"account_manager_show_time", value + 1).apply();
	}

	/**
	 * RESOLUTION_REQUIRED marks the suggestion shown and opens the picker dialog. Any other status
	 * falls back to AccountManager. SIGN_IN_REQUIRED is also recorded as NoSavedAccounts.
	 */
	protected void handleCredentialStatus(Status status) {
		if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
			suggestWasShown = true;
			trackSmartLockResult("ResolutionRequired");
			resolveSmartLockStatus(status);
		} else {
			checkAccountManager();
			if (status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
				trackSmartLockResult("NoSavedAccounts");
			}
			logger.e("STATUS: Unsuccessful credential request.");
		}
	}

	/**
	 * The counter goes up before the dialog starts, so a dismissed dialog still counts toward the
	 * five tries. The dialog is started from the activity with code 3467, which isAuthRequestCode
	 * recognizes. A failure to send is only logged, and the view event is still logged.
	 */
	@Analytics
	private void resolveSmartLockStatus(Status status) {
		incrementSmartLockTryCount();
		try {
			status.startResolutionForResult(getActivity(), 3467);
		} catch (IntentSender.SendIntentException e) {
			logger.e("STATUS: Failed to send resolution.", e);
		}
		FragmentActivity activity = getActivity();
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("SmartLock_Dialogue_View", map);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		logger.i("onConnected");
	}

	@Override
	public void onConnectionSuspended(int i) {
		logger.w("onConnectionSuspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		logger.e("onConnectionFailed");
	}

	/**
	 * Data is tagged with its source before dispatch. A result code of 14 with data goes to the
	 * host navigator whatever the request code. Otherwise the three request codes are routed, and
	 * any other code goes to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		applySourceExtra(requestCode, data);
		if (resultCode == 14 && data != null) {
            getNavigatorInterface().navigate(data);
		} else {
			switch (requestCode) {
				case 3467:
					handleSmartLockResult(resultCode, data);
					break;
				case 3468:
					handleAccountResult(resultCode, data, "AccountManager_Action");
					break;
				case 3469:
					handleAccountResult(resultCode, data, "SmartLock_Action");
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Changes the returned intent in place so later handlers can read "from". Unknown codes and
	 * null data leave everything unchanged.
	 */
	private void applySourceExtra(int requestCode, @Nullable Intent data) {
		if (data == null) {
			return;
		}
		switch (requestCode) {
			case 3467:
			case 3469:
				data.putExtra("from", "SmartLock");
				break;
			case 3468:
				data.putExtra("from", "AccountManager");
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("suggest_was_shown", suggestWasShown);
	}

	/**
	 * A result of OK or 14 finishes the host activity with RESULT_OK. A login event is recorded
	 * only when the data names a selected account, using the same success condition.
	 */
	private void handleAccountResult(int resultCode, Intent data, String source) {
		if (resultCode == Activity.RESULT_OK || resultCode == 14) {
			Activity activity = getActivity();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
		String selectedAccount = data == null ? null : data.getStringExtra("selected_account");
		if (selectedAccount != null) {
			boolean success = resultCode == Activity.RESULT_OK || resultCode == 14;
			trackLoginAction(source, selectedAccount, success);
		}
	}

	@Analytics
	private void trackSmartLockResult(@Analytics.Param String result) {
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("result", String.valueOf(result));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("SmartLock_Result", map);
		}
	}

	/**
	 * The event name is the source with "_Action" appended. The domain comes from the evaluator,
	 * and logging is skipped when it aborts.
	 */
	@Analytics
	private void trackLoginAction(@Analytics.Name String source, @Analytics.Param String account,
								  @Analytics.Param boolean success) {
		FragmentActivity activity = getActivity();
		String eventName = source + "_Action";
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", "Login");
		Authenticator.DomainLogEvaluator evaluator = new Authenticator.DomainLogEvaluator();
		map.put("Domain", String.valueOf(evaluator.evaluate(account)));
		boolean skipLogging = evaluator.abort();
		map.put("Success", String.valueOf(success));
		if (!((Object) activity instanceof DummyContext) && !skipLogging) {
			AnalyticsLogger.getInstance(activity).logEvent(eventName, map);
		}
	}

	/**
	 * Results of OK or 14 with data go through the same checks as credentials from a direct
	 * request. Anything else records that the dialog was closed.
	 */
	private void handleSmartLockResult(int resultCode, Intent data) {
		if ((resultCode == Activity.RESULT_OK || resultCode == 14) && data != null) {
			// With an OK code, data is expected to hold the credential. A missing credential is
			// not handled here.
			Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            handleCredential(credential);
		} else {
			trackCloseSmartLock();
			logger.e("Credential Read onActivityResult: NOT OK");
		}
	}

	@Analytics
	private void trackCloseSmartLock() {
		FragmentActivity activity = getActivity();
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("CloseSmartLock_Action", map);
		}
	}

	/**
	 * Matches the connect done in startSignInSuggest, using the same null-settings guard as
	 * onResume.
	 */
	@Override
	public void onStop() {
		super.onStop();
        if (settings != null) {
            googleApiClient.disconnect();
        }
	}

	/**
	 * 3467 is the resolution dialog, 3468 the chooser opened from the panel, and 3469 the chooser
	 * opened for a Smart Lock account.
	 */
	public static boolean isAuthRequestCode(int requestCode) {
		return requestCode == 3467 || requestCode == 3468 || requestCode == 3469;
	}

	/**
	 * Called in onCreateView. Returning null turns off every suggestion for this fragment.
	 */
	public abstract LoginSuggestSettings getSuggestSettings();

	/**
	 * An empty interface implemented by LoginSuggestFragmentAccessor.
	 */
	public interface FragmentAccessor {
	}

	/**
	 * Contract for the host activity. getScreenName fills the "From" analytics value, and
	 * getAccountType feeds the exclusion check.
	 */
	public interface LoginSuggestInterface {
		void setAvatar(ImageView imageView, int avatarSize);

		void setAvatarForAccount(ImageView imageView, String account, int avatarSize);

		String getScreenName();

		String getAccountType();
	}

	/**
	 * Serializable, so it can travel in a Bundle. Null or empty lists mean no filtering in
	 * getEligibleAccounts.
	 */
	public interface LoginSuggestSettings extends Serializable {
		boolean isSmartLockEnabled();

		boolean isAccountManagerEnabled();

		List<String> getDomainsForSignInSuggests();

		List<String> getAccountManagerTypesForSignInSuggests();
	}

	public interface LoginSuggestSettingsSelector {
		LoginSuggestSettings getSuggestSettings();
	}

	/**
	 * Base click behavior that hides the panel. SignInClickListener calls it before opening the
	 * chooser.
	 */
	private class AbstractSignInClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			hidePanel();
		}
	}

	/**
	 * Keeps the accounts the panel offered, so the chooser receives exactly that list.
	 */
	private class SignInClickListener extends AbstractSignInClickListener {

		private final String[] accounts;

		private SignInClickListener(String[] accounts) {
			this.accounts = accounts;
		}

		@Override
		@Analytics
		public void onClick(View v) {
			super.onClick(v);
			// Besides the tag on result data, this also marks the host activity's own intent as
			// coming from AccountManager.
			getActivity().getIntent().putExtra("from", "AccountManager");
			startAccountChooser(accounts, 3468);
			FragmentActivity activity = getActivity();
			LinkedHashMap<String, String> map = new LinkedHashMap<>();
			if (!((Object) activity instanceof DummyContext)) {
				AnalyticsLogger.getInstance(activity).logEvent("AccountManager_Panel_View_Click_Action", map);
			}
		}
	}
}
