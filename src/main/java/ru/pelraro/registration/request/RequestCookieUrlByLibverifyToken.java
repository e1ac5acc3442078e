/*
 * Sends the phone-check token, the email, the phone and a reg_token JSON to the signup
 * confirmation endpoint. The reg_token is built from the signup id and an optional code. Every
 * reply becomes a Result of a status and a body instead of a failure. The @Param annotations on
 * the Params fields give each field's GET or POST key, and reg_token is read through the
 * getRegToken alias. processResponse hands onPostExecuteRequest's Result back inside an OK status.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Confirms a signup by the token of the phone check instead of an SMS code. Whatever the server
 * answers is the result: its status and its body, which on 200 is the URL the session cookie is
 * fetched from. The caller decides by the status.
 */
@UrlPath(paths = {"api", "v1", "user", "signup", "confirm"})
@LogConfig(logLevel = Level.V, logTag = "RequestCookieUrlByLibverifyToken")
public class RequestCookieUrlByLibverifyToken extends BaseRegRequest<RequestCookieUrlByLibverifyToken.Params,
        RequestCookieUrlByLibverifyToken.Result> {

    private static final Log LOG = Log.getLog(RequestCookieUrlByLibverifyToken.class);

    private static final String JSON_KEY_STATUS = "status";
    private static final String JSON_KEY_BODY = "body";

    public RequestCookieUrlByLibverifyToken(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected CommandStatus<?> processResponse(NetworkCommand.Response response) {
        try {
            // Every reply, an HTTP error included, comes back here as OK carrying the Result, so
            // callers must decide by Result's status code, not by this status.
            return new CommandStatus.OK<>(onPostExecuteRequest(response));
        } catch (NetworkCommand.PostExecuteException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }

    /**
     * The reply is {"status": ..., "body": ...}. A reply that is not such JSON (an error page) is
     * taken with its HTTP status and text.
     */
    @Override
    @NonNull
    @NotNull
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        String text = response.getText();
        try {
            JSONObject json = new JSONObject(text);
            // The JSON's own "status" is used, not the HTTP code. getInt throws when "status" is
            // missing or not numeric, and optString gives "" for a missing "body", so
            // {"status":200} yields (200, "").
            return new Result(json.getInt(JSON_KEY_STATUS), json.optString(JSON_KEY_BODY));
        } catch (JSONException e) {
            LOG.e("Error parsing response " + e);
            // This branch also takes valid JSON that has no numeric "status": the HTTP code is
            // then paired with the whole reply text, e.g. an HTML page sent with 502 becomes (502,
            // that page).
            return new Result(response.getStatusCode(), text);
        }
    }

    @Keep
    public static class Params {

        private static final String PARAM_KEY_CLIENT = "client";
        private static final String PARAM_KEY_HTML_ENCODED = "htmlencoded";
        private static final String PARAM_KEY_EMAIL = "email";
        private static final String PARAM_KEY_REG_TOKEN = "reg_token";
        private static final String PARAM_KEY_LIBVERIFY_TOKEN = "libverify_token";
        private static final String PARAM_KEY_AUTH_TOKEN = "auth_token";
        private static final String PARAM_KEY_PHONE = "phone";

        private static final String JSON_KEY_CAPCHA = "capcha";
        private static final String JSON_KEY_ID = "id";

        @Param(method = HttpMethod.GET, name = PARAM_KEY_CLIENT)
        @Keep
        private static final String CLIENT = "mobile";

        @Param(method = HttpMethod.GET, name = PARAM_KEY_HTML_ENCODED)
        @Keep
        private static final boolean HTML_ENCODED = false;

        @Param(method = HttpMethod.POST, name = PARAM_KEY_EMAIL)
        private final String mEmail;

        /**
         * {"capcha": code, "id": id}, as the other confirmations send it; "capcha" only with a code.
         */
        @Param(method = HttpMethod.POST, name = PARAM_KEY_REG_TOKEN, isRequired = true, alias = "getRegToken")
        private String mRegToken;

        @Param(method = HttpMethod.POST, name = PARAM_KEY_LIBVERIFY_TOKEN)
        private final String mLibverifyToken;

        @Param(method = HttpMethod.POST, name = PARAM_KEY_AUTH_TOKEN)
        private final String mAuthToken;

        @Param(method = HttpMethod.POST, name = PARAM_KEY_PHONE)
        private final String mPhone;

        private final String mId;
        private final String mCode;

        /**
         * Note the argument order: id comes before phone. The code may be null or empty when the
         * confirmation has none.
         */
        public Params(String email, String libverifyToken, String authToken, String id, String phone, String code) {
            mEmail = email;
            mLibverifyToken = libverifyToken;
            mAuthToken = authToken;
            mId = id;
            mPhone = phone;
            mCode = code;
        }

        public String getRegToken() {
            try {
                JSONObject json = new JSONObject();
                // A null or empty code leaves "capcha" out: id "42" alone gives {"id":"42"}, and
                // with code "1234" gives {"capcha":"1234","id":"42"}.
                if (!TextUtils.isEmpty(mCode)) {
                    json.put(JSON_KEY_CAPCHA, mCode);
                }
                // On Android, put with a null value removes the key, so a null mId yields an
                // object without "id".
                json.put(JSON_KEY_ID, mId);
                return json.toString();
            } catch (JSONException ignored) {
                // put throws only for a null key or a non-finite number, and neither can occur
                // with these string keys and values.
                return null;
            }
        }
    }

    public static class Result {

        /**
         * Holds either the JSON "status" or, when the reply was not usable JSON, the HTTP status
         * code.
         */
        private final int mStatusCode;
        private final String mBody;

        public Result(int statusCode, String body) {
            mStatusCode = statusCode;
            mBody = body;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public String getBody() {
            return mBody;
        }
    }
}
