/*
 * Base for registration requests to a server that answers with a JSON status. It installs a
 * JsonStatusResponseProcessor and a RegServerDelegate. The delegate reads "status" from each
 * response body, and on a bad request it hands the "body" string to checkValues. checkValues maps
 * each field's "error" code to an ErrorValue and sorts the list with getPriority. Params builds
 * the POST fields from AccountData plus the device's language, device JSON and Play services
 * state.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.JsonStatusResponseProcessor;
import ru.pelraro.deviceinfo.DeviceInfo;
import ru.pelraro.deviceinfo.RegDeviceInfo;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.GooglePlayServicesUtil;

public abstract class RegServerRequest<P, V> extends BaseRegRequest<P, V> {
	private static final Log LOG = Log.getLog(RegServerRequest.class);
	private final Context mContext;

	public static final String ATTR_LOGIN = "login";
	public static final String ATTR_AUTH_TOKEN = "auth_token";
	public static final String ATTR_REQUIRED = "required";
	public static final String ATTR_INVALID = "invalid";
	public static final String ATTR_ERROR = "error";
	public static final String ATTR_PASSWORD = "password";
	/**
	 * checkValues compares field names with these keys exactly, so an indexed key such as the
	 * first phone only matches its full dotted path.
	 */
	public static final String ATTR_PHONE = "phones[0].phone";
	public static final String ATTR_REG_TOKE_ID = "reg_token.id";

	public RegServerRequest(Context context, P params) {
		super(context, params);
		mContext = context;
	}

	public RegServerRequest(Context context, P params, HostProvider hostProvider) {
		super(context, params, hostProvider);
		mContext = context;
	}

	@Override
	protected ResponseProcessor getResponseProcessor(final Response response, final ServerApi api, final NetworkCommand<P, V>.NetworkCommandBaseDelegate delegate) {
		return new JsonStatusResponseProcessor(response, delegate);
	}

	@Override
	protected NetworkCommand<P, V>.NetworkCommandBaseDelegate getCustomDelegate() {
		return new RegServerDelegate();
	}

	/**
	 * Only fields whose value is a JSON object are examined; other values are skipped. A field
	 * object with no "error" string makes getString throw, and the JSONException leaves this
	 * method. An unknown error code adds nothing. One code yields at most one entry, because the
	 * codes tested are all distinct strings.
	 */
	List<ErrorValue> checkValues(String body) throws JSONException {
		List<ErrorValue> errorValues = new ArrayList<ErrorValue>();
		JSONObject fields = new JSONObject(body);
		Iterator<String> iterator = fields.keys();
		while (iterator.hasNext()) {
			String field = iterator.next();
			if (fields.get(field) instanceof JSONObject) {
				JSONObject fieldValue = (JSONObject) fields.get(field);
				// "required" is matched as a prefix, so any code starting with it counts as
				// REQUIRED; every other code must match exactly.
				if (fieldValue.getString(ATTR_ERROR).startsWith(ATTR_REQUIRED)) {
					errorValues.add(new ErrorValue(ErrorStatus.REQUIRED, field));
				} else if (fieldValue.getString(ATTR_ERROR).equals(ATTR_INVALID)) {
					errorValues.add(new ErrorValue(ErrorStatus.INVALID, field));
				}
				// "reached_accounts" is recognised only on the phone, auth token and registration
				// token id fields.
				if (field.equals(ATTR_PHONE) || field.equals(ATTR_AUTH_TOKEN) || field.equals(ATTR_REG_TOKE_ID)) {
					if (fieldValue.getString(ATTR_ERROR).equals("reached_accounts")) {
						errorValues.add(new ErrorValue(ErrorStatus.REACHED_ACCOUNTS, field));
					}
				}

				// This is a substring test, so any key containing "login" can report EXISTS.
				if (field.contains(ATTR_LOGIN) && fieldValue.getString(ATTR_ERROR).equals("exists")) {
					errorValues.add(new ErrorValue(ErrorStatus.EXISTS, field));
				}

				if (field.equals(ATTR_PASSWORD)) {
					if (fieldValue.getString(ATTR_ERROR).equals("invalid_only_digits")) {
						errorValues.add(new ErrorValue(ErrorStatus.DIGISTS, field));
					} else if (fieldValue.getString(ATTR_ERROR).equals("invalid_as_username")) {
						errorValues.add(new ErrorValue(ErrorStatus.ASUSERNAME, field));
					} else if (fieldValue.getString(ATTR_ERROR).equals("invalid_as_secret")) {
						errorValues.add(new ErrorValue(ErrorStatus.ASSECRET, field));
					} else if (fieldValue.getString(ATTR_ERROR).equals("invalid_weak")) {
						errorValues.add(new ErrorValue(ErrorStatus.WEAK, field));
					} else if (fieldValue.getString(ATTR_ERROR).equals("invalid_like_username")) {
						errorValues.add(new ErrorValue(ErrorStatus.PASSWORD_LIKE_USERNAME, field));
					}
				}
			}
		}
		// Ascending by priority, so keys that getPriority doesn't know (0) come first. Example:
		// errors on password (4), name.first (1) and a phone key (0) sort as phone, name.first,
		// password. Subtraction cannot overflow because priorities are 0 to 4.
		Collections.sort(errorValues, new Comparator<ErrorValue>() {
			@Override
			public int compare(ErrorValue v1, ErrorValue v2) {
				return getPriority(v1.getKey()) - getPriority(v2.getKey());
			}
		});
		return errorValues;
	}

	/**
	 * First name and last name are exact matches, login is a substring test and password is exact;
	 * every other key gets 0.
	 */
	public int getPriority(String key) {
		if (key.equals("name.first")) {
			return 1;
		}
		if (key.equals("name.last")) {
			return 2;
		}
		if (key.contains("login")) {
			return 3;
		}
		if (key.equals("password")) {
			return 4;
		}
		return 0;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	public class RegServerDelegate extends BaseRegDelegate {
		@Override
		protected String getResponseStatusImpl(final String responseBody) {
			try {
				JSONObject root = new JSONObject(responseBody);
				return root.getString("status");
			} catch (JSONException e) {
				LOG.e("JSON exception while parsing response from server " + e);
				return "-1";
			}
		}

		@Override
		public CommandStatus<?> onBadRequest(JSONObject response) {
			// "body" holds JSON as a string and is parsed a second time by checkValues. If it is
			// missing or malformed, the error carries the whole raw response instead of a list.
			try {
				String body = response.getString("body");
				return new CommandStatus.ERROR<List<ErrorValue>>(checkValues(body));
			} catch (JSONException e) {
				LOG.e("Error parsing error response " + e);
				return new CommandStatus.ERROR<JSONObject>(response);
			}
		}

		@Override
		public CommandStatus<?> onFolderAccessDenied() {
			// Carries no data, so callers get no field errors for this case.
			return new CommandStatus.ERROR<Object>();
		}
	}

	public static class Params extends NameBirthdayParams implements RegServerIdRequest.ExtendableAuthParams {
		static final String PARAM_KEY_LOGIN = "login";
		static final String PARAM_KEY_PASSWORD = "password";
		static final String PARAM_KEY_DOMAIN = "domain";
		static final String PARAM_KEY_SEX = "sex";
		static final String PARAM_KEY_LANG = "lang";
		static final String PARAM_KEY_DEVICE = "device";
		static final String PARAM_KEY_JWS_VERIFICATION = "jws_verification_response";
		static final String PARAM_KEY_NO_PLAY_SERVICES = "no_googleplay";
		static final String PARAM_KEY_EXTENDED_AUTH = "extended";

		@Param(name = PARAM_KEY_LOGIN, method = HttpMethod.POST)
		private String mLogin;

		@Param(name = PARAM_KEY_LANG, method = HttpMethod.POST)
		private String mLang;

		@Param(name = PARAM_KEY_DOMAIN, method = HttpMethod.POST)
		private String mDomain;

		@Param(name = PARAM_KEY_SEX, method = HttpMethod.POST)
		private String mSex;

		@Param(name = PARAM_KEY_DEVICE, method = HttpMethod.POST)
		private String mDevice;

		@Param(name = PARAM_KEY_PASSWORD, method = HttpMethod.POST)
		private String mPassword;

		@Param(name = PARAM_KEY_JWS_VERIFICATION, method = HttpMethod.POST)
		private String mJwsVerificationResponse;

		/**
		 * Boxed so it can stay null when Play services are available; it is set to true only when
		 * they are not.
		 */
		@Param(name = PARAM_KEY_NO_PLAY_SERVICES, method = HttpMethod.POST)
		Boolean mNoGooglePlay;

		@Param(name = PARAM_KEY_EXTENDED_AUTH, method = HttpMethod.POST)
		boolean mExtended;

		/**
		 * The superclass consumes accountData first, then the login, domain, sex, password and
		 * verification fields are copied over.
		 */
		public Params(Context context, AccountData accountData) {
			super(accountData);
			fillInParams(accountData);
			mLang = DeviceInfo.getLanguage(context);
			mDevice = new RegDeviceInfo(context).getJson();
			mNoGooglePlay = GooglePlayServicesUtil.isPlayServicesAvailable(context) ? null : Boolean.valueOf(true);
		}

		private void fillInParams(AccountData accountData) {
			mLogin = accountData.getLogin();
			mDomain = accountData.getRegistrationDomain();
			mSex = getSex(accountData);
			mPassword = accountData.getPassword();
			mJwsVerificationResponse = accountData.getJwsVerification();
		}

		private String getSex(AccountData accountData) {
			AccountData.Sex sex = accountData.getSex();
			// A missing sex gives null rather than throwing.
			return sex != null ? sex.getStringValue() : null;
		}

		@Override
		public boolean isExtendedAuth() {
			return mExtended;
		}
	}
}
