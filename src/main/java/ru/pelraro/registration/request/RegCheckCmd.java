/*
 * Confirms a signup code against the signup confirm path. It posts a reg_token JSON built from the
 * account and the given code, plus the account email, with fixed client=mobile and
 * htmlencoded=false query parameters. RegServerCookieRequest parses the reply into a cookie URL.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"api", "v1", "user", "signup", "confirm"})
@LogConfig(logLevel = Level.V, logTag = "RegCheckCmd")
public class RegCheckCmd extends RegServerCookieRequest<RegCheckCmd.Params> {

    private static final Log LOG = Log.getLog(RegCheckCmd.class);

    public RegCheckCmd(Context context, AccountData accountData, String code) {
        super(context, new Params(accountData, code));
    }

    // Lets the caller choose the host provider.
    public RegCheckCmd(Context context, AccountData accountData, String code, HostProvider hostProvider) {
        super(context, new Params(accountData, code), hostProvider);
    }

    @Keep
    public static class Params {

        private static final String PARAM_KEY_REG_TOKEN = "reg_token";
        private static final String PARAM_KEY_CLIENT = "client";
        private static final String PARAM_KEY_HTML_ENCODED = "htmlencoded";
        private static final String PARAM_KEY_EMAIL = "email";

        private static final String JSON_KEY_CAPCHA = "capcha";
        private static final String JSON_KEY_ID = "id";
        private static final String JSON_KEY_VALUE = "value";

        /**
         * Constant query parameters sent with each request.
         */
        @Param(method = HttpMethod.GET, name = PARAM_KEY_CLIENT)
        private static final String mClient = "mobile";

        @Param(method = HttpMethod.GET, name = PARAM_KEY_HTML_ENCODED)
        private static final boolean mHtmlEncoded = false;

        /**
         * Never assigned; the alias makes the value come from getRegToken.
         */
        @Param(method = HttpMethod.POST, name = PARAM_KEY_REG_TOKEN, isRequired = true, alias = "getRegToken")
        private String mRegToken;

        @Param(method = HttpMethod.POST, name = PARAM_KEY_EMAIL)
        private final String mEmail;

        private final AccountData mAccountData;
        private final String mCode;

        public Params(AccountData accountData, String code) {
            mAccountData = accountData;
            mCode = code;
            // The email is captured once at construction, while the token is built from the
            // account each time getRegToken runs.
            mEmail = mAccountData.getEmail();
        }

        /**
         * Builds {"capcha": account code, "id": account id, "value": constructor code}, leaving
         * out capcha when the account code is null or empty. For example, an empty account code,
         * id "7" and code "1234" give {"id":"7","value":"1234"}. A JSONException makes this return
         * null.
         */
        public String getRegToken() {
            String regToken = null;
            try {
                JSONObject regTokenJson = new JSONObject();
                String capcha = mAccountData.getCode();
                if (!TextUtils.isEmpty(capcha)) {
                    regTokenJson.put(JSON_KEY_CAPCHA, mAccountData.getCode());
                }
                regTokenJson.put(JSON_KEY_ID, mAccountData.getId());
                regTokenJson.put(JSON_KEY_VALUE, mCode);
                regToken =  regTokenJson.toString();
            } catch (JSONException e) {

            }
            return regToken;
        }
    }
}
