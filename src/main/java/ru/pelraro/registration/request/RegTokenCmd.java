/*
 * Asks the server at api/v1/tokens/send to send a sign-up code by phone. Params reads AccountData
 * only when its getters run. These supply the email and a JSON "reg_token" built from the account
 * id, the target, the fixed format and transport, and the phone as address. Both getters return
 * null when the account has no id. The response body is ignored: success gives an EmptyResult, and
 * errors go through RegServerRequest's delegate.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"api", "v1", "tokens", "send"})
@LogConfig(logLevel = Level.V, logTag = "RegTokenCmd")
public class RegTokenCmd extends RegServerRequest<RegTokenCmd.Params, EmptyResult> {

	// Target used by the two-argument constructor.
	private static final String TOKEN_TARGET = "user/signup";
	private static final Log LOG = Log.getLog(RegTokenCmd.class);

	public RegTokenCmd(Context context, AccountData accountData) {
		this(context, accountData, TOKEN_TARGET);
	}

	public RegTokenCmd(Context context, AccountData accountData, String tokenTarget) {
		super(context, new Params(accountData, tokenTarget));
	}

	public RegTokenCmd(Context context, AccountData accountData, String tokenTarget, HostProvider hostProvider) {
		super(context, new Params(accountData, tokenTarget), hostProvider);
	}

	@NonNull
	@NotNull
	@Override
	protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
		return new EmptyResult();
	}

	@Keep
	public static class Params {
		private static final String TOKEN_FORMAT = "only_code";
		private static final String TOKEN_TRANSPORT = "phone";
		private static final String JSON_KEY_TOKEN_TRANSPORT = "transport";
		private static final String JSON_KEY_TOKEN_FORMAT = "format";
		private static final String JSON_KEY_TOKEN_TARGET = "target";
		private static final String JSON_KEY_TOKEN_ID = "id";
		private static final String JSON_KEY_ADDRESS = "address";
		private static final String PARAM_KEY_REG_TOKEN = "reg_token";
		private static final String PARAM_KEY_EMAIL = "email";

		private final AccountData mAccountData;
		private final String mTokenTarget;

		/**
		 * Both fields are marked required, and each alias names the getter below that computes the
		 * value from mAccountData.
		 */
		@Param(name = PARAM_KEY_EMAIL, method = HttpMethod.POST, isRequired = true, alias = "getEmail")
		private String mEmail;

		@Param(name = PARAM_KEY_REG_TOKEN, method = HttpMethod.POST, isRequired = true, alias = "getRegToken")
		private String mRegToken;

		public Params(AccountData accountData, String tokenTarget) {
			mAccountData = accountData;
			mTokenTarget = tokenTarget;
		}

		public String getEmail() {
			// The email is sent only once the account has an id.
			return mAccountData.getId() != null ? mAccountData.getEmail() : null;
		}

		public String getRegToken() {
			// Example: with id "42" and the default target, this yields an object whose id is
			// "42", target "user/signup", format "only_code", transport "phone" and address the
			// account phone. If a put fails, the error is logged and the keys added so far are
			// still returned.
			if (mAccountData.getId() != null) {
				JSONObject regToken = new JSONObject();
				try {
					regToken.put(JSON_KEY_TOKEN_ID, mAccountData.getId());
					regToken.put(JSON_KEY_TOKEN_TARGET, mTokenTarget);
					regToken.put(JSON_KEY_TOKEN_FORMAT, TOKEN_FORMAT);
					regToken.put(JSON_KEY_TOKEN_TRANSPORT, TOKEN_TRANSPORT);
					regToken.put(JSON_KEY_ADDRESS, mAccountData.getPhone());
				} catch (JSONException e) {
					LOG.e("Error while setting params");
				}
				return regToken.toString();
			}
			return null;
		}
	}
}
