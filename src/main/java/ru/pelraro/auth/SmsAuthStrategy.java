/*
 * Runs the phone-number sign-in for the account authenticator and returns a result Bundle each
 * time. authenticate chooses by request data: a background call returns a picker intent at once;
 * an SMS code without a request_call flag triggers login; anything else asks the server to send a
 * code or call. Login either runs SmsLogin and turns the returned email list into registration, a
 * single token login, or an account picker, or goes straight to AuthPhoneToken when both the
 * account name and phone token are known. Every command is run through AuthorizeTask with a
 * HostProvider that adds the installation id as DeviceSecret.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.request.AuthPhoneToken;
import ru.pelraro.auth.request.SendSmsCode;
import ru.pelraro.auth.request.SmsLogin;
import ru.pelraro.data.cmd.server.AuthCommandStatus;
import ru.pelraro.deviceinfo.AuthDeviceInfo;
import ru.pelraro.deviceinfo.Installation;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 *
 * Strategy used to perform authentication with phone number and confirmation code in sms.
 */

@LogConfig(logLevel = Level.V, logTag = "SmsAuthStrategy")
public class SmsAuthStrategy extends AuthStrategy {

	private static final Log LOG = Log.getLog(SmsAuthStrategy.class);

	public SmsAuthStrategy(Authenticator.AuthVisitor authVisitor) {
		super(authVisitor);
	}

	@NotNull
	@Override
	public Bundle authenticate(Context context, MailAccount targetAccount, Bundle requestData) throws NetworkErrorException {
		// A null requestData makes every value read here null or false.
		String smsCode = requestData == null ? null : requestData.getString("BUNDLE_PARAM_PASSWORD");
		// Device info is added only when missing, and it is written into the caller's bundle, so
		// later commands that get requestData see it too.
		if (requestData != null && !requestData.containsKey("deviceInfo")) {
			requestData.putSerializable("deviceInfo", new AuthDeviceInfo(context));
		}
		String phoneToken = requestData == null ? null : requestData.getString("phone_token");
		String phone = requestData == null ? null : requestData.getString("sms_phone");
		boolean fromBackground = requestData != null && requestData.getBoolean("from_background");
		// No network call happens here: the collected phone, code and token go into the picker
		// extras, with the same errorCode 22 used for an invalid login.
		if (fromBackground) {
			Bundle result = new Bundle();
			Bundle pickAccountIntentExtras = new Bundle();
			pickAccountIntentExtras.putString("sms_phone", phone);
			pickAccountIntentExtras.putString("BUNDLE_PARAM_PASSWORD", smsCode);
			pickAccountIntentExtras.putString("phone_token", phoneToken);
			pickAccountIntentExtras.putString("mailru_accountType", Authenticator.Type.SMS.toString());
			result.putParcelable("intent", Authenticator.createLoginIntent(context.getPackageName())
					.putExtra("com.my.auth.PICK_ACCOUNT", pickAccountIntentExtras));
			result.putInt("errorCode", 22);
			return result;
		}
		// requestData cannot be null here, since a non-empty smsCode is read only from a non-null
		// bundle; a request_call key sends the flow to requestSmsCode even when a code is present.
		if (!TextUtils.isEmpty(smsCode)
				&& !requestData.containsKey("request_call")) {
			// Without an account name or phone token the SMS code must be checked first to get a
			// token; with both, the token login is done directly.
			if (TextUtils.isEmpty(targetAccount.name) || TextUtils.isEmpty(phoneToken)) {
				SmsLogin smsLogin = new SmsLogin(context, createHostProvider(context, requestData), phone, smsCode);
				AuthorizeTask.execute(smsLogin, requestData);
				return handleLoginResult(context, targetAccount, requestData, smsCode, phone, smsLogin);
			} else {
				return loginWithPhoneToken(context, targetAccount, smsCode, phoneToken, requestData);
			}
		}
		return requestSmsCode(context, targetAccount, requestData);
	}

	@NotNull
	private Bundle handleLoginResult(Context context, MailAccount targetAccount, Bundle requestData, String smsCode, String phone, SmsLogin smsLogin) throws NetworkErrorException {
		Bundle result;
		result = new Bundle();
		// SmsLogin was already run by AuthorizeTask, so this only reads its stored status.
		CommandStatus<?> commandResult = smsLogin.getResult();
		if (commandResult instanceof CommandStatus.OK) {
			SmsLogin.Result loginResult = (SmsLogin.Result) commandResult.getData();
			final List<String> emails = loginResult.getEmails();
			final String phoneToken = loginResult.getPhoneToken();
			// No email tied to the phone means a new account, so the result carries a registration
			// intent.
			if (emails.isEmpty()) {
				putRegistrationIntent(context, result, phoneToken, phone, smsCode);
			} else {
				AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
				// Drops emails already stored as authorized SMS accounts, but only while more than
				// one remains. With emails [a, b] both stored, a is removed at size 2, then b
				// stays because the size is 1, so login goes on with b. Which one remains follows
				// the account order from getAccountsByType.
				for (Account account : accountManager.getAccountsByType(targetAccount.type)) {
					if (Authenticator.Type.SMS.toString().equals(accountManager.peekAuthToken(account, "type"))
							&& !"value_unauthorized".equals(accountManager.peekAuthToken(account, "key_unauthorized"))
							&& emails.contains(account.name) && emails.size() > 1) {
						//if we already have email in our database - exclude it from the list
						emails.remove(account.name);
					}
				}
				// The single remaining email gets a new MailAccount of the target type and goes to
				// token login.
				if (emails.size() == 1) {//there is single email associated with this phone - try login with it
					return loginWithPhoneToken(context, new MailAccount(emails.get(0), targetAccount.type), smsCode, phoneToken, requestData);
				} else {
					Bundle pickAccountIntentExtras = new Bundle();
					pickAccountIntentExtras.putString("sms_phone", phone);
					pickAccountIntentExtras.putString("BUNDLE_PARAM_PASSWORD", smsCode);
					pickAccountIntentExtras.putString("phone_token", phoneToken);
					pickAccountIntentExtras.putString("mailru_accountType", Authenticator.Type.SMS.toString());
					// Two or more emails go to the picker as a copied list together with the
					// phone, code and token needed to finish login there.
					pickAccountIntentExtras.putStringArrayList("emails", new ArrayList<String>(emails));
					Intent pickAccount = Authenticator.createLoginIntent(context.getPackageName())
							.putExtra("com.my.auth.PICK_ACCOUNT", pickAccountIntentExtras);
					result.putParcelable("intent", pickAccount);
				}
			}
		} else {
			if (commandResult instanceof AuthCommandStatus.ERROR_INVALID_LOGIN) {
				result.putInt("errorCode", 22);
			} else {
				// Every failure other than an invalid login is reported as code 23 with the
				// connection_failed string resource id.
				result.putInt("errorCode", 23);
				result.putInt("errorMessage", R.string.connection_failed);
			}
		}
		return result;
	}

	@NotNull
	private Bundle loginWithPhoneToken(Context context, MailAccount targetAccount, String smsCode, String phoneToken, Bundle requestData) throws NetworkErrorException {
		Bundle result;
		AuthPhoneToken tokenCommand = new AuthPhoneToken(context, createHostProvider(context, requestData), targetAccount.name, phoneToken);
		AuthorizeTask.execute(tokenCommand, requestData);
		result = handleAuthCommandResult(context, targetAccount, smsCode, tokenCommand);
		// The phone is copied back from requestData onto the result made by
		// handleAuthCommandResult.
		result.putString("sms_phone", requestData == null ? null : requestData.getString("sms_phone"));
		return result;
	}

	private void putRegistrationIntent(Context context, Bundle result, String phoneToken, String phone, String smsCode) {
		// The code is stored under sms_code here, while the picker extras use
		// BUNDLE_PARAM_PASSWORD.
		final Intent extras = new Intent("ru.pelraro.auth.REGISTRATION")
				.addCategory(Intent.CATEGORY_DEFAULT)
				.setPackage(context.getPackageName())
				.putExtra("sms_phone", phone)
				.putExtra("sms_code", smsCode)
				.putExtra("phone_token", phoneToken)
				.putExtra("mailru_accountType", Authenticator.Type.SMS.toString());
		// The registration intent is nested inside the login-with-registration intent under
		// login_extra_registration.
		result.putParcelable("intent", Authenticator.createLoginWithRegistrationIntent(context.getPackageName())
				.putExtra("login_extra_registration", extras));
	}

	private Bundle requestSmsCode(Context context, MailAccount targetAccount, Bundle requestData) {
		String phone = requestData == null ? null : requestData.getString("sms_phone");
		// With request_call true, SendSmsCode is asked for a call instead of a text.
		boolean requestCall = requestData != null && requestData.getBoolean("request_call", false);

		SendSmsCode sendSmsCodeCommand = new SendSmsCode(context, createHostProvider(context, requestData), phone, requestCall);
		CommandStatus<?> commandResult = AuthorizeTask.execute(sendSmsCodeCommand, requestData);

		Bundle result = new Bundle();
		Intent intent = Authenticator.createLoginIntent(context.getPackageName())
				.putExtra("authAccount", targetAccount.name);
		// The status class is put on the intent so the login screen receives the outcome type
		// along with the fields below.
		intent.putExtra("sms_code_status", commandResult.getClass());
		if (commandResult instanceof CommandStatus.OK) {
			SendSmsCode.Result sendSmsResult = (SendSmsCode.Result) commandResult.getData();
			intent.putExtra("sms_code_size", sendSmsResult.getCodeSize());
			intent.putExtra("sms_code_wait", sendSmsResult.getWaitTime());
			intent.putExtra("normalized_phone", sendSmsResult.getNormalizedPhone());
		} else if (commandResult instanceof AuthCommandStatus.ERROR_RATE_LIMIT) {
			AuthCommandStatus.ERROR_RATE_LIMIT rateLimitError = (AuthCommandStatus.ERROR_RATE_LIMIT) commandResult;
			SendSmsCode.SendSmsError error = rateLimitError.getError();
			SendSmsCode.Result sendSmsResult = rateLimitError.getResult();
			intent.putExtra("errorCode", error.getErrorCode());
			// errorMessage holds the server's error string in these branches but a string resource
			// id in the last two, so readers must handle both types.
			intent.putExtra("errorMessage", error.getErrorString());
			intent.putExtra("sms_code_size", sendSmsResult.getCodeSize());
			intent.putExtra("sms_code_wait", sendSmsResult.getWaitTime());
			intent.putExtra("normalized_phone", sendSmsResult.getNormalizedPhone());
		} else if (commandResult instanceof CommandStatus.ERROR) {
			SendSmsCode.SendSmsError error = (SendSmsCode.SendSmsError) commandResult.getData();
			intent.putExtra("errorCode", error.getErrorCode());
			intent.putExtra("errorMessage", error.getErrorString());
		} else if (commandResult instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
			intent.putExtra("errorCode", 55);
			intent.putExtra("errorMessage", R.string.retry_limit_exceeded);
		} else {
			intent.putExtra("errorCode", 19);
			intent.putExtra("errorMessage", R.string.sms_code_request_failed);
		}
		// Errors are returned inside the intent, not as top-level result keys as in
		// handleLoginResult.
		result.putParcelable("intent", intent);
		return result;
	}

	@Override
	protected HostProvider createHostProvider(final Context context, Bundle authArgs) {
		final HostProvider defaultProvider = super.createHostProvider(context, authArgs);
		// Wraps the default provider and delegates everything except platform parameters.
		return new HostProvider() {
			@Override
			public Uri.Builder getUrlBuilder() {
				return defaultProvider.getUrlBuilder();
			}

			@Override
			public String getUserAgent() {
				return defaultProvider.getUserAgent();
			}

			@Override
			public void getPlatformSpecificParams(Uri.Builder builder) {
				// DeviceSecret is appended before the default provider's own parameters.
				builder.appendQueryParameter("DeviceSecret", Installation.getInstallationId(context));
				defaultProvider.getPlatformSpecificParams(builder);
			}

			@Override
			public void sign(Uri.Builder url, SignCreator signCreator) {
				defaultProvider.sign(url, signCreator);
			}
		};
	}

	@Override
	public void handleResult(Command<?, ?> command, Bundle authArgs) {
		// Any command that is not an AuthPhoneToken fails here with ClassCastException.
		visitor.visit((AuthPhoneToken) command, authArgs);
	}
}
