/*
 * Submits an id, a captcha answer and a code to the sign-up confirm endpoint and turns the success
 * JSON into a Result holding an email, a session URL and a last-modified time. Its delegate checks
 * the JSON status of an error first. A status of 449 becomes an AuthCommandStatus.CAPTCHA built
 * from the error body, and anything else, including unparsable text, goes to the parent delegate.
 * Params copies the account values when it is constructed.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.AuthCommandStatus;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"api", "v1", "user", "signup", "confirm"})
@LogConfig(logTag = "CodeCaptchaCmd", logLevel = Level.V)
public class CodeCaptchaCmd extends RegServerRequest<CodeCaptchaCmd.Params, CodeCaptchaCmd.Result> {

    private static final Log LOG = Log.getLog(CodeCaptchaCmd.class);
    private final static String JSON_KEY_BODY = "body";
    private final static String JSON_KEY_STATUS = "status";
    // Compared with the status inside the JSON error body, not with the HTTP response code.
    private static final int CAPTCHA_ERROR_CODE = 449;

    public CodeCaptchaCmd(Context context, AccountData accountData, String capcha, String code) {
        super(context, new CodeCaptchaCmd.Params(accountData, capcha, code));
    }

    public CodeCaptchaCmd(Context context, AccountData accountData, String capcha, String code, HostProvider hostProvider) {
        super(context, new CodeCaptchaCmd.Params(accountData, capcha, code), hostProvider);
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new RegServerDelegate() {
            @Override
            public CommandStatus<?> onError(Response response) {
                // A parse failure is only logged, and super.onError then receives the untouched
                // response, so the parent's handling still applies.
                try {
                    JSONObject json = new JSONObject(response.getText());
                    String errorBody = json.getString(JSON_KEY_BODY);
                    int status = json.getInt(JSON_KEY_STATUS);
                    if (status == CAPTCHA_ERROR_CODE) {
                        return new AuthCommandStatus.CAPTCHA<>(checkValues(errorBody));
                    }
                } catch (JSONException e) {
                    LOG.e("Error parsing error response " + e);
                }
                return super.onError(response);
            }
        };
    }

    @NonNull
    @NotNull
    @Override
    protected Result onPostExecuteRequest(Response response) throws PostExecuteException {
        // Expects email, body and last_modified, and the body string becomes the session URL:
        // {email: a, body: b, last_modified: 5} gives Result(a, b, 5). A missing key or non-JSON
        // text becomes a PostExecuteException.
        try {
            JSONObject jsonObject = new JSONObject(response.getText());
            return new Result(jsonObject.getString("email"), jsonObject.getString(JSON_KEY_BODY), jsonObject.getLong("last_modified"));
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    @Keep
    public static class Params {

        private final static String JSON_KEY_ID = "id";
        private final static String JSON_KEY_CAPCHA = "capcha";
        private final static String JSON_KEY_VALUE = "value";
        private static final String PARAM_KEY_REG_TOKEN = "reg_token";
        private static final String PARAM_KEY_EMAIL = "email";
        private static final String PARAM_KEY_COOKIE = "Cookie";

        /**
         * Never assigned; the alias matches getRegToken, which builds the value on demand.
         */
        @Param(name = PARAM_KEY_REG_TOKEN, alias = "getRegToken", method = HttpMethod.POST, isRequired = true)
        private String mRegToken;

        @Param(name = PARAM_KEY_EMAIL, method = HttpMethod.POST)
        private final String mEmail;

        /**
         * Sent as the Cookie header exactly as AccountData returns it, with no prefix added, and
         * not marked required.
         */
        @Param(name = PARAM_KEY_COOKIE, method = HttpMethod.HEADER_SET)
        private final String mCookie;

        private final AccountData mAccountData;
        private final String mId;
        private final String mCapcha;
        private final String mCode;

        /**
         * All account values are read once here, so later changes to AccountData do not reach this
         * request.
         */
        public Params(AccountData accountData, String capcha, String code) {
            mAccountData = accountData;
            mId = mAccountData.getId();
            mCapcha = capcha;
            mCode = code;
            mEmail = mAccountData.getEmail();
            mCookie = mAccountData.getCookie();
        }

        /**
         * Serializes id, capcha and value (the code) into one JSON string; a JSONException yields
         * null.
         */
        public String getRegToken() {
            try {
                JSONObject json = new JSONObject();
                json.put(JSON_KEY_ID, mId);
                json.put(JSON_KEY_CAPCHA, mCapcha);
                json.put(JSON_KEY_VALUE, mCode);
                return json.toString();
            } catch (JSONException ignored) {
                return null;
            }
        }
    }

    // Immutable holder of the three fields parsed in onPostExecuteRequest.
    public static class Result {

        private final String mEmail;
        private final String mCreateSessionUrl;
        private final long mLastModified;

        public Result(String email, String createSessionUrl, long lastModified) {
            mEmail = email;
            mCreateSessionUrl = createSessionUrl;
            mLastModified = lastModified;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getCreateSessionUrl() {
            return mCreateSessionUrl;
        }

        public long getLastModified() {
            return mLastModified;
        }
    }
}
