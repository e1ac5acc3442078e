/*
 * Runs a phone-number change flow for one account as a stack of fragments in R.id.container: show
 * the current number, confirm it with a code, enter a new number, then confirm the new number. The
 * fragments move the flow forward by calling the PhoneSettingsInterface methods. Each of these
 * methods sets the state field to a new ActivityState, replaces the fragment, and pushes a
 * back-stack entry named after that state. A back press goes to the current state, which either
 * closes the activity or pops back to an earlier named entry and resets state to match. The state
 * survives recreation through the saved Bundle, and a confirmed new number is written to the
 * account's user data before the activity closes.
 */
package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.PhoneSettingsInterface;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.settings.AccountPhoneFragment;
import ru.pelraro.ui.fragments.settings.ChangePhoneFragment;
import ru.pelraro.ui.fragments.settings.ConfirmNewPhoneFragment;
import ru.pelraro.ui.fragments.settings.ConfirmPhoneFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.PhoneUtils;

@LogConfig(logLevel = Level.D, logTag = "AccountPhoneSettingsActivity")
public class AccountPhoneSettingsActivity extends BaseMailActivity implements PhoneSettingsInterface, SnackbarHolder {

	private SnackbarUpdater snackbarUpdater;
	/**
	 * Current step of the flow. Every method that pushes or pops a fragment sets this first, so
	 * its transaction name is the name of the entry being pushed or targeted. It is restored from
	 * the saved Bundle, which is why ActivityState is Serializable.
	 */
	private ActivityState state;

	private static class ChangePhoneState extends ActivityState {
		ChangePhoneState() {
			super("ChangePhoneState");
		}

		@Override
		void onBackPressed(AccountPhoneSettingsActivity activity) {
			activity.finish();
		}
	}

	private static class ChangePhoneConfirmState extends ActivityState {
		ChangePhoneConfirmState() {
			super("PhoneConfirmState");
		}

		@Override
		void onBackPressed(AccountPhoneSettingsActivity activity) {
			activity.state = new ChangePhoneState();
			// Flag 0 pops everything above the entry named "ChangePhoneState" but keeps that
			// entry, so the first-step fragment is shown again.
			activity.getSupportFragmentManager().popBackStack(activity.state.getFragmentTransactionName(), 0);
		}
	}

	private static class NewPhoneState extends ActivityState {
		NewPhoneState() {
			super("NewPhoneState");
		}

		@Override
		void onBackPressed(AccountPhoneSettingsActivity activity) {
			activity.state = new ChangePhoneState();
			activity.getSupportFragmentManager().popBackStack(activity.state.getFragmentTransactionName(), 0);
		}
	}

	private static class NewPhoneConfirmState extends ActivityState {
		NewPhoneConfirmState() {
			super("NewPhoneConfirmState");
		}

		@Override
		void onBackPressed(AccountPhoneSettingsActivity activity) {
			// Steps back one level to the new-number entry, not to the first step. The state is
			// replaced before the pop so that its name is the pop target.
			activity.state = new NewPhoneState();
			activity.getSupportFragmentManager().popBackStack(activity.state.getFragmentTransactionName(), 0);
		}
	}

	/**
	 * Each subclass fixes the back-stack name its step uses and decides what back does. The names
	 * are plain strings, and ChangePhoneConfirmState registers as "PhoneConfirmState".
	 */
	private abstract static class ActivityState implements Serializable {
		private final String TRANSACTION_NAME;

		ActivityState(String transactionName) {
			TRANSACTION_NAME = transactionName;
		}

		public String getFragmentTransactionName() {
			return TRANSACTION_NAME;
		}

		abstract void onBackPressed(AccountPhoneSettingsActivity activity);
	}

	@Analytics
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_settings_activity);
		ViewGroup coordinatorLayout = (ViewGroup) findViewById(R.id.coordinator_layout);
		snackbarUpdater = new SnackbarUpdater(coordinatorLayout, LayoutInflater.from(getContext()), getContext());
		setupToolbar();
		showInitialFragment(savedInstanceState);
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("PhoneNumber_View", params);
		}
	}

	private void setupToolbar() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.account_settings_change_phone_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showInitialFragment(Bundle savedInstanceState) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		AccountPhoneFragment fragment = createAccountPhoneFragment();
		// Only a fresh start adds the first fragment. After recreation the fragment manager
		// restores the fragments and the back stack itself, so only the state is read back.
		if (savedInstanceState == null) {
			state = new ChangePhoneState();
			transaction.add(R.id.container, fragment).addToBackStack(state.getFragmentTransactionName()).commit();
		} else {
			state = (ActivityState) savedInstanceState.getSerializable("state");
		}
	}

	@Override
	public void onBackPressed() {
		// Back handling is fully delegated and super is not called, so the system never pops a
		// fragment on its own here.
		state.onBackPressed(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "state" must match the one read in showInitialFragment.
		outState.putSerializable("state", state);
	}

	private AccountPhoneFragment createAccountPhoneFragment() {
		AccountPhoneFragment fragment = new AccountPhoneFragment();
		Bundle args =  new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void returnToFirstStep() {
		state = new ChangePhoneState();
		getSupportFragmentManager().popBackStack(state.getFragmentTransactionName(), 0);
	}

	@Override
	public void showConfirmPhone(String regToken, int codeLength, int secToNextTime) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		ConfirmPhoneFragment confirmFragment = new ConfirmPhoneFragment();
		Bundle args = new Bundle();
		args.putString("reg_token", regToken);
		args.putInt("code_length", codeLength);
		args.putInt("wait_seconds", secToNextTime);
		String login = getIntent().getStringExtra("account_login");
		args.putString("phone", getAccountPhone(this, login));
		confirmFragment.setArguments(args);
		state = new ChangePhoneConfirmState();
		transaction.replace(R.id.container, confirmFragment).addToBackStack(state.getFragmentTransactionName()).commit();
	}

	/**
	 * Looks up the account by name under the app's account type and reads its "phone_number" user
	 * data through PhoneUtils.addPlusPrefix. saveNewPhone writes the same key after
	 * PhoneUtils.stripNonDigits.
	 */
	public static String getAccountPhone(Context context, String accountName) {
		Account account = new Account(accountName, "com.my.mail");
		String phone = Authenticator.getAccountManagerWrapper(context.getApplicationContext()).getUserData(account, "phone_number");
		return PhoneUtils.addPlusPrefix(phone);
	}

	private void saveNewPhone(String phone) {
		// Only the stripped form is stored, and the plus prefix is added again when the number is
		// read.
		phone = PhoneUtils.stripNonDigits(phone);
		Account myAccount = new Account(getIntent().getStringExtra("account_login"), "com.my.mail");
		Authenticator.getAccountManagerWrapper(getApplication()).setUserData(myAccount, "phone_number", phone);
	}

	@Analytics
	@Override
	public void showChangePhone(String regTokenCheck) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		ChangePhoneFragment changePhoneFragment =  new ChangePhoneFragment();
		Bundle args = new Bundle();
		args.putString("reg_token_check", regTokenCheck);
		changePhoneFragment.setArguments(args);
		state = new NewPhoneState();
		transaction.replace(R.id.container, changePhoneFragment).addToBackStack(state.getFragmentTransactionName()).commit();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("ConfirmOld_ConfirmSuccess"));
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("PhoneNumber_Action", params);
		}
	}

	@Override
	public void showConfirmNewPhone(String regTokenCheck, String regToken, int codeLength, int secToNextTime, String phone) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		ConfirmNewPhoneFragment confirmPhoneFragment =  new ConfirmNewPhoneFragment();
		Bundle args = new Bundle();
		args.putString("reg_token_check", regTokenCheck);
		args.putString("reg_token", regToken);
		args.putInt("code_length", codeLength);
		args.putInt("wait_seconds", secToNextTime);
		args.putString("phone", phone);
		confirmPhoneFragment.setArguments(args);
		state = new NewPhoneConfirmState();
		transaction.replace(R.id.container, confirmPhoneFragment).addToBackStack(state.getFragmentTransactionName()).commit();
	}

	@Analytics
	@Override
	public void onNewPhoneConfirmed(String phone) {
		// The number is saved before the activity closes. finish only schedules the close, so the
		// report and the analytics below still run.
		saveNewPhone(phone);
		AppReporter.getInstance(getContext()).createBuilder()
				.withText(R.string.phone_number_changed)
				.show();
		finish();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("ConfirmNew_ConfirmSuccess"));
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("PhoneNumber_Action", params);
		}
	}

	@Override
	public boolean showSnackbar(SnackbarParams snackbarParams) {
		// Returns false, while the other snackbar holders in this package return true.
		snackbarUpdater.show(snackbarParams);
		return false;
	}
}
