/*
 * Confirms a sign-up by posting to api/v1/user/signup/confirm. The annotated fields of Params say
 * where each value goes: reg_anketa and email in the POST body, htmlencoded=false and
 * client=mobile as query values, and the rest in the Cookie header. The base class receives only
 * the params type.
 */
package ru.pelraro.registration.request;

import android.content.Context;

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
@LogConfig(logTag = "CheckCaptchaCmd", logLevel = Level.V)
public class CheckCaptchaCmd extends RegServerCookieRequest<CheckCaptchaCmd.Params> {

    private static final Log LOG = Log.getLog(CheckCaptchaCmd.class);

    public CheckCaptchaCmd(Context context, AccountData accountData) {
        super(context, new CheckCaptchaCmd.Params(accountData));
    }

    public CheckCaptchaCmd(Context context, AccountData accountData, HostProvider hostProvider) {
        super(context, new CheckCaptchaCmd.Params(accountData), hostProvider);
    }

    @Keep
    public static class Params {

        private final static String JSON_KEY_ID = "id";
        private final static String JSON_KEY_CAPCHA = "capcha";
        private static final String PARAM_KEY_REG_ANKETA = "reg_anketa";
        private static final String PARAM_KEY_HTMLENCODED = "htmlencoded";
        private static final String PARAM_KEY_CLIENT = "client";
        private static final String PARAM_KEY_EMAIL = "email";
        private static final String PARAM_KEY_COOKIE = "Cookie";

        /**
         * The field is never assigned; its alias matches getRegAnketa, which builds the value when
         * it is asked for.
         */
        @Param(name = PARAM_KEY_REG_ANKETA, alias = "getRegAnketa", method = HttpMethod.POST, isRequired = true)
        private String mRegAnketa;

        @Keep
        @Param(name = PARAM_KEY_HTMLENCODED, method = HttpMethod.GET)
        private static final boolean HTML_ENCODED = false;

        @Keep
        @Param(name = PARAM_KEY_CLIENT, method = HttpMethod.GET)
        private static final String CLIENT = "mobile";

        @Param(name = PARAM_KEY_EMAIL, method = HttpMethod.POST)
        private String mEmail;

        @Param(name = PARAM_KEY_COOKIE, alias = "getCookie", method = HttpMethod.HEADER_SET, isRequired = true)
        private String mCookie;

        private final AccountData mAccountData;

        public Params(AccountData accountData) {
            mAccountData = accountData;
            // The email is copied once here, while code, id and cookie are read from AccountData
            // each time a getter runs.
            mEmail = mAccountData.getEmail();
        }

        /**
         * Builds a JSON object with the account's code under capcha and its id under id; a
         * JSONException yields null.
         */
        public String getRegAnketa() {
            try {
                JSONObject json = new JSONObject();
                json.put(JSON_KEY_CAPCHA, mAccountData.getCode());
                json.put(JSON_KEY_ID, mAccountData.getId());
                return json.toString();
            } catch (JSONException ignored) {
                return null;
            }
        }

        /**
         * Prefixes the stored cookie with mrcu=, so a stored value abc is sent as mrcu=abc.
         */
        public String getCookie() {
            return "mrcu=" + mAccountData.getCookie();
        }
    }
}
