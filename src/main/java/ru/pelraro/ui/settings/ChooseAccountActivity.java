/*
 * Lets the user pick one of the active mailbox profiles, then runs a chooser Action for it, which
 * usually starts another settings screen for that account. onCreate reads the action, an optional
 * domain pattern and a VisibilityController from intent extras, filters the profiles, and then
 * does one of three things: finishes, applies the action at once to a lone enabled profile, or
 * shows a list. The VisibilityController decides which accounts may be picked, based on each
 * account's stored auth token type and its unauthorized marker. Analytics events depend on the
 * action and on whether the account came from the list or was chosen automatically.
 */
package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.Navigator;
import ru.pelraro.logic.navigation.PendingActionObserver;
import ru.pelraro.logic.navigation.executor.ActivityContextExecutor;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.auth.MailboxDomainRegexpPredicate;
import ru.pelraro.ui.fragments.adapter.AccountChooserAdapter;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.webview.AuthorizedWebViewActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ChooseAccountActivity")
public class ChooseAccountActivity extends BaseMailActivity implements AdapterView.OnItemClickListener {

	private AccountChooserAdapter adapter;
	private VisibilityController visibilityController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later step reads its inputs from intent extras.
		if (getIntent() == null) {
			throw new IllegalArgumentException("Should specify Action");
		}
		Pattern domainRegexp = (Pattern) getIntent().getSerializableExtra("acc_regexp");
		initVisibilityController();
		List<MailboxProfile> activeProfiles = CommonDataManager.getInstance(getApplicationContext()).getActiveProfiles();
		// Filtering is on unless the extra is explicitly false. Only profiles accepted by
		// MailboxDomainRegexpPredicate for the pattern are kept.
		boolean shouldFilterProfiles =  getIntent().getBooleanExtra(getString(R.string.should_filter_domains), true);
		if (shouldFilterProfiles) {
			CollectionUtils.filter(activeProfiles, new MailboxDomainRegexpPredicate(domainRegexp));
		}
		// getChooserAction() returns null when no action extra is set, and reading mMailFeature then
		// throws.
		adapter = new AccountChooserAdapter(this, visibilityController, getChooserAction().mMailFeature, domainRegexp);
		adapter.updateProfiles(activeProfiles);
		// With no profiles the activity closes silently. With exactly one enabled profile the
		// action is applied without showing any UI. A single disabled profile, or two or more
		// profiles, gets the list.
		if (activeProfiles.isEmpty()) {
			finish();
		} else if (activeProfiles.size() == 1) {
			MailboxProfile profile = activeProfiles.get(0);
			if (visibilityController.isEnabled(Authenticator.getAccountManagerWrapper(getApplication()), profile.getLogin())) {
				logAccountChoice(false);
				applyAction(activeProfiles.get(0));
				finish();
			} else {
				showAccountList();
			}
		} else {
			showAccountList();
		}
		disableTransitionAnimation();
	}

	@Override
	public void onDestroy() {
		// Releases the observer the adapter holds. The adapter is created in every onCreate before
		// any branch can finish.
		adapter.unregisterObserver();
		super.onDestroy();
	}

	private void initVisibilityController() {
		final String visibilityControllerName = getIntent().getStringExtra(getString(R.string.extra_visibility_controller));
		// A missing or empty extra means ALL. Otherwise the extra must be the exact name of a
		// constant.
		visibilityController = TextUtils.isEmpty(visibilityControllerName) ? VisibilityController.ALL : VisibilityController.valueOf(visibilityControllerName);
	}

	private Action getChooserAction() {
		final String actionName = getIntent().getStringExtra(getString(R.string.extra_action));
		// Returns null when no action extra was given.
		return TextUtils.isEmpty(actionName) ? null : Action.valueOf(actionName);
	}

	private void showAccountList() {
		setContentView(R.layout.account_chooser);
		ListView mListView = (ListView) findViewById(R.id.listView);
		int footerMargin = getResources().getDimensionPixelSize(R.dimen.account_chooser_footer_margin);
		String permissionsStr = visibilityController.getPermissionsStr(this);
		// The footer is added as not selectable, so taps on it never reach onItemClick. There are
		// no header views, so list positions map straight to adapter positions.
		mListView.addFooterView(createFooterView(this, permissionsStr, footerMargin), new Object(), false);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		setupToolbar();
		logScreenView();
	}

	private void setupToolbar() {
		View actionBarShadow = findViewById(R.id.action_bar_shadow);
		final CustomToolbar toolbar = (CustomToolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.choose_account);
		toolbar.setNavigationIcon(new ToolbarConfigurator().createTitleManagerWithAnchor(this, toolbar, actionBarShadow)
				.getConfiguration().getUpIcon());
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void logScreenView() {
		// ADD_PHONE logs the security view. PASSWORD, RECOVERY, GARAGE and OAUTH log the
		// select-account view with their type. MANAGE_SUBSCRIPTIONS logs its own view, and the
		// other actions log nothing.
		switch (getChooserAction()) {
		case ADD_PHONE:
			logSecurityView();
			break;
		case PASSWORD:
		case RECOVERY:
		case GARAGE:
		case OAUTH:
			logAccountSelectView(getChooserAction());
			break;
		case MANAGE_SUBSCRIPTIONS:
			logCleanMasterView();
			break;
		}
	}

	@Analytics
	private void logAccountSelectView(@Analytics.Param Action type) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("type", String.valueOf(type));
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("Account_Settings_Select_Account_View", params);
		}
	}

	@Analytics
	private void logAccountView(@Analytics.Param Action type) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("type", String.valueOf(type));
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("Account_Settings_View", params);
		}
	}

	/**
	 * isAccounts is true for a pick from the list and false for the automatic single-profile path.
	 * Only ADD_PHONE passes it on, as the MultipleAccounts parameter.
	 */
	private void logAccountChoice(boolean isAccounts) {
		switch (getChooserAction()) {
		case ADD_PHONE:
			logSecurityClick(isAccounts);
			break;
		case PASSWORD:
		case RECOVERY:
		case GARAGE:
		case OAUTH:
			logAccountView(getChooserAction());
			break;
		default:
			break;
		}
	}

	@Analytics
	public void logCleanMasterView() {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("Settings_CleanMaster_View", params);
		}
	}

	@Analytics
	public void logSecurityView() {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("Settings_Security_View", params);
		}
	}

	@Analytics
	public void logSecurityClick(@Analytics.Param Boolean multipleAccounts) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		ChooseAccountActivity.MultipleAccountsEvaluator evaluator = new ChooseAccountActivity.MultipleAccountsEvaluator();
		// True becomes "yes" and false becomes "no". isMultipleAccounts always returns false, so
		// the check below never suppresses the event outside DummyContext.
		params.put("MultipleAccounts", String.valueOf(evaluator.format(multipleAccounts)));
		boolean multipleAccounts1 = evaluator.isMultipleAccounts();
		if (!((Object) this instanceof DummyContext) && !multipleAccounts1) {
			AnalyticsLogger.getEventLogger(this).logEvent("Settings_Security_Click_Action", params);
		}
	}

	static class MultipleAccountsEvaluator implements LogEvaluator<Boolean> {

		@Override
		public String format(Boolean value) {
			// Unboxes the value. The only shown caller passes a primitive boolean, so it is never
			// null there.
			return value.booleanValue() ? "yes" : "no";
		}

		public boolean isMultipleAccounts() {
			return false;
		}
	}

	public static View createFooterView(Context context, String permissionsStr, int footerMargin) {
		// The view is inflated without a parent, and ListView supplies one when the footer is
		// added. The cast below needs the text view's parent in the layout to be a LinearLayout.
		View root = LayoutInflater.from(context).inflate(R.layout.account_options_footer_view, null, false);
		TextView footerView = (TextView) root.findViewById(R.id.text);
		((LinearLayout.LayoutParams) footerView.getLayoutParams()).topMargin = footerMargin;
		footerView.setText(permissionsStr);
		return root;
	}

	private void applyAction(MailboxProfile profile) {
		Action action = getChooserAction();
		// A null action means nothing is started.
		if (action != null) {
			action.apply(this,  profile);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Taps on disabled accounts are ignored. After a pick the chooser stays open, unlike the
		// automatic path, which finishes.
		if (visibilityController.isEnabled(Authenticator.getAccountManagerWrapper(getApplication()), adapter.getProfile(i).getLogin())) {
			logAccountChoice(true);
			applyAction(adapter.getProfile(i));
		}
	}

	/**
	 * Each constant pairs a MailFeature, passed to the adapter, with the activity that apply
	 * starts. DELETE_ACCOUNT and CHANGE_PHONE pass a null feature.
	 */
	public enum Action {
		EDIT_FOLDERS_LIST(MailFeature.editFoldersListFeature, FoldersSettingsActivity.class),
		FILTERS(MailFeature.filtersFeature, FiltersSettingsActivity.class),
		DELETE_ACCOUNT(null, DeleteAccountActivity.class),
		CHANGE_PHONE(null, AccountPhoneSettingsActivity.class),
		PAYMENTS(MailFeature.paymentsFeature, AuthorizedWebViewActivity.class),
		ADD_PHONE(MailFeature.addPhoneFeature, AuthorizedWebViewActivity.class),
		RECOVERY(MailFeature.recoveryFeature, AuthorizedWebViewActivity.class),
		OAUTH(MailFeature.oauthFeature, AuthorizedWebViewActivity.class),
		GARAGE(MailFeature.garageFeature, AuthorizedWebViewActivity.class),
		PASSWORD(MailFeature.passwordFeature, AuthorizedWebViewActivity.class),
		MANAGE_SUBSCRIPTIONS(MailFeature.manageSubscriptionFeature, AuthorizedWebViewActivity.class) {
			@Override
			public void apply(Activity activity, MailboxProfile profile) {
				// Opens the passed url through the navigator for the chosen account
				ActivityContextExecutor executor = new ActivityContextExecutor(activity);
				executor.getExtras().putString("account_login", profile.getLogin());
				// The navigator resolves the "extra_url" extra into an action. The result is
				// observed on the main thread, and the PendingActionObserver runs it through the
				// executor, which carries account_login.
				Locator.from(activity).locate(Navigator.class).findAction(activity.getIntent().getStringExtra("extra_url"))
						.observe(Schedulers.mainThread(), new PendingActionObserver(executor));
			}
		};

		private final MailFeature mMailFeature;
		private final Class<?> clazz;

		Action(MailFeature mailFeature, Class<?> clazz) {
			mMailFeature = mailFeature;
			this.clazz = clazz;
		}

		public void apply(Activity activity, MailboxProfile profile) {
			// Copies all of the chooser's extras into the new intent, so inputs such as extra_url
			// reach the target. It removes the action extra and adds account_login, which
			// AccountPhoneSettingsActivity, FiltersSettingsActivity and FoldersSettingsActivity
			// read.
			Intent intent = new Intent(activity, clazz);
			Bundle bundle = new Bundle(activity.getIntent().getExtras());
			bundle.remove(activity.getString(R.string.extra_action));
			intent.putExtras(bundle);
			intent.putExtra("account_login", profile.getLogin());
			activity.startActivity(intent);
		}
	}

	public enum VisibilityController {
		/**
		 * ALL has no footer text (0) and no type list, so any token type passes. SMS has header
		 * text and allows only Authenticator.Type.SMS.
		 */
		ALL(0), SMS(R.string.choose_activity_header_text, Authenticator.Type.SMS);

		private int mPermissionsStrRes;
		private List<Authenticator.Type> mPermittedTypes;

		VisibilityController(int permissionsStrRes, Authenticator.Type... permittedTypes) {
			mPermissionsStrRes = permissionsStrRes;
			mPermittedTypes = new ArrayList<>(Arrays.asList(permittedTypes));
		}

		public String getPermissionsStr(Context context) {
			// A resource of 0 gives an empty footer. Otherwise the string is formatted with the
			// short app name.
			return mPermissionsStrRes != 0 ? context.getString(mPermissionsStrRes, context.getString(R.string.app_name_short)) : "";
		}

		public boolean isEnabled(AccountManagerWrapper accountManagerWrapper, String accountName) {
			// Finds the account by name among the accounts of the app's account type. An unknown
			// name gives false.
			for (Account account : accountManagerWrapper.getAccountsByType("com.my.mail")) {
				if (account.name.equals(accountName)) {
					String authTokenType = accountManagerWrapper.peekAuthToken(account, "type");
					return isEnabled(accountManagerWrapper, accountName, authTokenType);
				}
			}
			return false;
		}

		protected boolean isEnabled(AccountManagerWrapper accountManagerWrapper, String accountName, String authTokenType) {
			// Example: under SMS, an account with token type "SMS" and no unauthorized marker is
			// enabled, and any other type is not. Under ALL the empty list short-circuits, so
			// valueOf is never reached. With SMS, the stored type must be a constant name of
			// Authenticator.Type.
			return !TextUtils.isEmpty(authTokenType) &&
					!isUnauthorized(accountName, accountManagerWrapper) && (mPermittedTypes.isEmpty() || mPermittedTypes.contains(Authenticator.Type.valueOf(authTokenType)));
		}

		private boolean isUnauthorized(String accountName, AccountManagerWrapper accountManagerWrapper) {
			// An account is unauthorized only when its "key_unauthorized" token holds exactly
			// "value_unauthorized". A missing token counts as authorized.
			String unauthorized = accountManagerWrapper.peekAuthToken(new Account(accountName, "com.my.mail"), "key_unauthorized");
			return "value_unauthorized".equals(unauthorized);
		}
	}

}
