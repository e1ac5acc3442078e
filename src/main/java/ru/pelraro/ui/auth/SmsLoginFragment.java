/*
 * Runs phone-number sign-in with a one-time code. The entered phone is validated and sent as an
 * SMS auth message, and the reply returns through onMessageHandle to UIAhthVisitor. A successful
 * send, or error 28, stores the code length, wait time and normalized phone. It then shows either
 * the code field with a countdown or, after a call request, a call countdown. A code of the
 * reported length is submitted automatically, and the code screen and its values survive
 * recreation through saved state.
 */
package ru.pelraro.ui.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.AuthUtil;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseMessageVisitor;
import ru.pelraro.auth.Message;
import ru.pelraro.logic.navigation.restoreauth.PhoneAuthParams;
import ru.pelraro.logic.navigation.restoreauth.SessionRestoreHelper;
import ru.pelraro.registration.ui.PhoneTextLengthChanged;
import ru.pelraro.registration.validator.PhoneNumberValidator;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.fragments.view.CounterTextView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ContextResourceProvider;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.PhoneUtils;
import ru.pelraro.widget.PhoneEditor;

@LogConfig(logTag = "SmsLoginFragment", logLevel = Level.D)
public class SmsLoginFragment extends MailLoginScreenFragment {

	private static final Log log = Log.getLog(SmsLoginFragment.class);
	private PhoneEditor phoneEditor;
	private View requestCodeButton;
	private View requestCodeLayout;
	private View passwordLayout;
	private CounterTextView counterLabel;
	private View requestCallView;
	private View supportView;
	/**
	 * smsCodeLength, smsCodeWait and phone are set from the server reply in handleCodeSent; phone
	 * is the normalized number, not the editor's text.
	 */
	private int smsCodeLength;
	private int smsCodeWait;
	private String phone;
	/**
	 * codeSubmitted guards the auto-submit in the password watcher; requestingCall tells
	 * handleCodeSent which screen to show next.
	 */
	private boolean codeSubmitted;
	private boolean requestingCall;
	private PhoneEnable phoneEnable;

	@Nullable
	@Override
	@Analytics
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sms_authorization, container, false);
		setupPasswordField(view);
		setupPhoneEditor(view);
		setActionButton(findActionButton(view));
		requestCodeLayout = view.findViewById(R.id.request_code_layout);
		passwordLayout = view.findViewById(R.id.password_layout);
		requestCallView = view.findViewById(R.id.request_call);
		supportView = view.findViewById(R.id.support);
		counterLabel = (CounterTextView) view.findViewById(R.id.info_counter_label);
		setupButtons(view);
		if (getServiceResources().showLogo()) {
			setLogo(view, getServiceResources().getLogoResourceId());
		}
		if (savedInstanceState == null) {
			fillFromExtraLogin();
		}
		// On recreation the prefill, which may request a code, is skipped; the saved code screen is
		// restored instead.
		restoreCodeState(savedInstanceState);
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		// A view event with an empty parameter map is logged unless the activity is a
		// DummyContext.
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("LoginMycom_View", map);
		}
		return view;
	}

	private void restoreCodeState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Only a saved code screen is restored; without the "code_input" flag the fragment
			// stays on phone entry.
			if (savedInstanceState.getBoolean("code_input")) {
				smsCodeLength = savedInstanceState.getInt("sms_code_length");
				smsCodeWait = savedInstanceState.getInt("sms_code_wait");
				phone = savedInstanceState.getString("sms_code_phone");
				showCodeInput();
			}
		}
	}

	@Override
	protected void restoreSession(@NotNull Context context) {
		boolean hasAccounts = AuthUtil.hasAccounts(context, "com.my.mail");
		// The restore request carries the raw editor text rather than the digits from getPhone. It
		// also records whether any account of the app's type already exists.
		PhoneAuthParams params = new PhoneAuthParams(phoneEditor.getText().toString(), hasAccounts);
		SessionRestoreHelper helper = new SessionRestoreHelper(context);
		helper.scheduleRestore(params);
	}

	private void setupPhoneEditor(View view) {
		phoneEditor = (PhoneEditor) view.findViewById(R.id.phone);
		Drawable drawable = getContext().getDrawable(R.drawable.ic_login_phone);
		phoneEditor.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		// The listener is kept in phoneEnable so updateRequestCodeEnabled can read its last
		// reported validity.
		phoneEditor.setLengthListener(phoneEnable = new PhoneEnable());
	}

	@Override
	protected void focusInitialField() {
		showKeyboard((View) phoneEditor);
	}

	private void setupButtons(View rootView) {
		rootView.findViewById(R.id.request_call_button).setOnClickListener(new RequestCallClickListener());
		rootView.findViewById(R.id.support_button).setOnClickListener(new SupportClickListener());
		requestCodeButton = rootView.findViewById(R.id.request_code);
		// The request-code button is optional in the layout, so its listener is set only when the
		// view exists.
		if (requestCodeButton != null) {
			requestCodeButton.setOnClickListener(new RequestCodeClickListener());
		}

	}

	private void setupPasswordField(View view) {
		super.attachPasswordView((EditText) view.findViewById(R.id.password));
		getPasswordField().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String codeEditText = s.toString();
				// submit automatically once the full code has been typed
				if (smsCodeLength != 0 && codeEditText.length() == smsCodeLength && !codeSubmitted) {
					// The flag blocks a second submit on the next change, and any change that does
					// not submit clears it. So with a 6-digit code, deleting a digit and retyping
					// it submits again.
					codeSubmitted = true;
					requestLogin();
				} else {
					codeSubmitted = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void updateRequestCodeEnabled() {
		// Enabled state follows the last validity reported by the phone editor.
		requestCodeButton.setEnabled(phoneEnable.valid);
	}

	private void validateAndRequestCode() {
		// Validates the digits from getPhone. On error the cursor moves to the end of the phone
		// text, the message is shown, and nothing is sent.
		UserDataValidator.Result result = new PhoneNumberValidator(ContextResourceProvider.from(getActivity()))
				.getValidationResult(getPhone());
		if (result.isError()) {
			phoneEditor.requestFocus();
			phoneEditor.setSelection(("" + phoneEditor.getText()).length());
			showError(result.getErrorMessage(ContextResourceProvider.from(getActivity())));
		} else {
			sendSmsRequest();
		}
	}

	/**
	 * Uses the same validation as validateAndRequestCode, but a valid number leads to requestCall.
	 */
	private void validateAndRequestCall() {
		UserDataValidator.Result result = new PhoneNumberValidator(ContextResourceProvider.from(getActivity()))
				.getValidationResult(getPhone());
		if (result.isError()) {
			phoneEditor.requestFocus();
			phoneEditor.setSelection(("" + phoneEditor.getText()).length());
			showError(result.getErrorMessage(ContextResourceProvider.from(getActivity())));
		} else {
			requestCall();
		}
	}

	@Analytics
	private void sendSmsRequest() {
		log.d("sendSmsRequest()");
		// The progress started here is hidden again by handleCodeSent or handleErrorResult.
		getProgressObservable().notifyProgressStarted();
		Bundle result = new Bundle();
		result.putString("sms_phone", getPhone());
		// No login or password is sent at this stage; the SMS type plus the phone in the extras
		// request the code.
		sendAuthMessage(null, null, Authenticator.Type.SMS, result);
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", "RequestCode");
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("LoginMycom_Action", map);
		}
	}

	public String getPhone() {
		return phoneEditor.getDigits();
	}

	private void requestCall() {
		log.d("requestCall()");
		getProgressObservable().notifyProgressStarted();
		Bundle result = new Bundle();
		result.putString("sms_phone", getPhone());
		result.putBoolean("request_call", true);
		// Set before sending so that handleCodeSent shows the call countdown rather than the code
		// field for this reply.
		requestingCall = true;
		sendAuthMessage(null, null, Authenticator.Type.SMS, result);
	}

	@Analytics
	private void sendLoginRequest() {
		log.d("sendLoginRequest()");
		Bundle result = new Bundle();
		// Sends the normalized phone from the last code reply, not the editor text, with the
		// entered code as the password.
		result.putString("sms_phone", phone);
		sendAuthMessage(null, getEnteredCode(), Authenticator.Type.SMS, result);
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", "SubmitCode");
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("LoginMycom_Action", map);
		}
	}

	private void requestLogin() {
		log.d("requestLoginClick()");
		// Without a network the typed code is kept and only a message is shown.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			displayMessage(getString(R.string.sms_auth_error_no_network), true);
			return;
		}
		// A negative length skips the check; otherwise the length must match exactly. With a
		// length of 6, "12345" clears the field and shows the invalid-code message.
		if (smsCodeLength >= 0 && getEnteredCode().length() != smsCodeLength) {
			getPasswordField().setText("");
			getPasswordField().requestFocus();
			displayMessage(getString(R.string.invalid_code), true);
		} else {
			sendLoginRequest();
		}
	}

	private String getEnteredCode() {
		// Lower-cased and trimmed, so " AB12 " becomes "ab12" before its length is compared.
		return ("" + getPasswordField().getText()).toLowerCase().trim();
	}

	@Override
	protected void fillFromExtraLogin() {
		log.d("Fill view from extra login: " + getLogin());
		// The account phone is filled first and may request a code at once. A phone from the
		// intent is set afterwards and replaces the editor text without requesting anything.
		fillPhoneFromAccount();
		fillPhoneFromIntent();
	}

	private void fillPhoneFromAccount() {
		if (!TextUtils.isEmpty(getLogin())) {
			// The phone comes from the "phone_number" user data of the account for the current
			// login, with a plus prefix added.
			String phone = Authenticator.getAccountManagerWrapper(getActivity()).getUserData(new Account(getLogin(), "com.my.mail"), "phone_number");
			phone = PhoneUtils.addPlusPrefix(phone);
			log.d("Try to use phone from account manager: " + phone);
			if (!TextUtils.isEmpty(phone)) {
				phoneEditor.setText(phone);
				// This request bypasses validateAndRequestCode, so the stored number is not run
				// through the validator.
				sendSmsRequest();
			}
		}
	}

	private void fillPhoneFromIntent() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			Intent intent = activity.getIntent();
			String phoneNumber = intent.getStringExtra("REGISTER_NEW_MYCOM_ACCOUNT");
			if (!TextUtils.isEmpty(phoneNumber)) {
				phoneEditor.setText(phoneNumber);
			}
		}
	}

	@Override
	public void onMessageHandle(Message msg) {
		super.onMessageHandle(msg);
		// The base class handles the message first; the visitor then reacts only to SMS code send
		// results.
		msg.accept(new UIAhthVisitor());
	}

	public void handleCodeSent(Bundle data) {
		hideProgress();
		smsCodeLength = data.getInt("sms_code_size");
		smsCodeWait = data.getInt("sms_code_wait");
		phone = data.getString("normalized_phone");
		if (requestingCall) {
			requestingCall = false;
			// A call reply stores the same values but only starts the call countdown, leaving the
			// phone step on screen.
			showCallCountdown();
		} else {
			showCodeInput();
		}
	}

	public void handleErrorResult(Bundle data) {
		int errorCode = data.getInt("errorCode");
		int errorMessageId = data.getInt("errorMessage");
		// error code 28 still carries the code parameters, so the code input is shown
		if (errorCode == 28) {
			handleCodeSent(data);
		} else {
			hideProgress();
			phoneEditor.requestFocus();
			phoneEditor.setSelection(("" + phoneEditor.getText()).length());
		}
		// Both paths show the string whose id is in "errorMessage", so that value must be a valid
		// string resource.
		displayMessage(getString(errorMessageId), true);
	}

	private void showCodeInput() {
		// Counts down smsCodeWait with the timeout text, and when it ends the request-call option
		// replaces the counter. The phone editor stays disabled while the code field is shown.
		getPasswordField().requestFocus();
		counterLabel.setVisibility(View.VISIBLE);
		counterLabel.setFormat(getString(R.string.sms_code_timeout));
		counterLabel.start(smsCodeWait);
		counterLabel.setCompleteListener(new CounterTextView.CounterCompleteListener() {
			@Override
			public void onCompleted() {
				requestCallView.setVisibility(View.VISIBLE);
				counterLabel.setVisibility(View.GONE);
			}
		});
		passwordLayout.setVisibility(View.VISIBLE);
		requestCodeLayout.setVisibility(View.GONE);
		phoneEditor.setEnabled(false);
	}

	private void showCallCountdown() {
		requestCallView.setVisibility(View.GONE);
		counterLabel.setVisibility(View.VISIBLE);
		counterLabel.setFormat(getString(R.string.request_call_timeout));
		// The call countdown is a fixed 60 regardless of smsCodeWait; when it ends the support
		// option appears.
		counterLabel.start(60);
		counterLabel.setCompleteListener(new CounterTextView.CounterCompleteListener() {
			@Override
			public void onCompleted() {
				counterLabel.setVisibility(View.GONE);
				supportView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The code screen counts as active when the password layout is visible; restoreCodeState
		// reads the same keys back.
		outState.putBoolean("code_input", passwordLayout.getVisibility() == View.VISIBLE);
		outState.putInt("sms_code_length", smsCodeLength);
		outState.putInt("sms_code_wait", smsCodeWait);
		outState.putString("sms_code_phone", phone);
	}

	@Analytics
	@Override
	public void onAuthSucceeded(Bundle data) {
		super.onAuthSucceeded(data);
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", "Register");
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("LoginMycom_Action", map);
		}
	}

	@Analytics
	@Override
	public void showGenericError() {
		showError(getString(R.string.sms_auth_invalid_code));
		// Clearing the field lets a fresh code be typed and auto-submitted.
		getPasswordField().setText("");
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Error", "invalid_code");
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("LoginMycom_Error", map);
		}
	}

	@Override
	protected String getDomain() {
		return "my.com";
	}

	@Override
	protected String getScreenName() {
		return "LoginMycom";
	}

	/**
	 * Only the SMS code send success and failure callbacks are overridden; other messages keep
	 * BaseMessageVisitor's behaviour.
	 */
	private class UIAhthVisitor extends BaseMessageVisitor {

		@Override
		public void onSmsCodeSendSuccess(Message msg) {
			handleCodeSent(msg.getExtras());
		}

		@Override
		public void onSmsCodeSendFail(Message msg) {
			handleErrorResult(msg.getExtras());
		}
	}

	private class RequestCodeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			validateAndRequestCode();
		}
	}

	private class PhoneEnable implements PhoneTextLengthChanged {

		/**
		 * Holds the last validity reported by the phone editor and is false until the first
		 * report.
		 */
		private boolean valid;

		@Override
		public void onPhoneValidationChanged(boolean valid) {
			this.valid = valid;
			updateRequestCodeEnabled();
		}
	}

	private class RequestCallClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			validateAndRequestCall();
		}
	}

	private class SupportClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Opens the support address from string resources in whichever app handles a view
			// intent.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url)));
			startActivity(browserIntent);
		}
	}
}
