/*
 * Posts the phone and a call flag, judges the JSON status in SendSmsDelegate, and on success
 * builds a Result with parseResult. The same parseResult is reused on the rate-limit error path,
 * which is why that error carries the code length and wait time. Errors in the server body become
 * SendSmsError values holding a code and a string resource. Anything the base delegate reports as
 * ERROR is rewrapped with the generic code, so the caller finds a SendSmsError inside it.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.Authenticator.R;
import ru.pelraro.data.cmd.server.AuthCommandStatus;
import ru.pelraro.data.cmd.server.JsonStatusResponseProcessor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the auth server to send a login code to a phone, by SMS or by a call. The answer tells the
 * length of the code, how long to wait before asking again and the phone in its normal form.
 * Asking too often gives ERROR_RATE_LIMIT, which still carries these values; other refusals give
 * an ERROR with a SendSmsError.
 */
@UrlPath(paths = {"cgi-bin", "phone_auth", "send_code"})
@LogConfig(logLevel = Level.V, logTag = "SendSmsCode")
public class SendSmsCode extends PostRequest<SendSmsCode.Params, SendSmsCode.Result> {

    private static final Log LOG = Log.getLog(SendSmsCode.class);

    // 28 is the code put in the rate-limit SendSmsError; 19 is used when the server gives no
    // error_code or the body cannot be read. Both are package-visible for other classes here.
    static final int ERROR_CODE_RATE_LIMIT = 28;
    static final int ERROR_CODE_REQUEST_FAILED = 19;

    public SendSmsCode(Context context, HostProvider hostProvider, String phone, boolean requestCall) {
        super(context, new Params(phone, requestCall), hostProvider);
    }

    @NonNull
    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            return parseResult(new JSONObject(response.getText()));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    private static Result parseResult(JSONObject json) throws JSONException {
        // code_length and wait are required and throw JSONException when missing; phone is
        // optional and stays null.
        return new Result(json.getInt("code_length"), json.getInt("wait"), json.optString("phone", null));
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommand.NetworkCommandBaseDelegate delegate) {
        return new JsonStatusResponseProcessor(response, delegate);
    }

    @Override
    protected NetworkCommand<Params, Result>.NetworkCommandBaseDelegate getCustomDelegate() {
        return new SendSmsDelegate();
    }

    private class SendSmsDelegate extends NetworkCommand<Params, Result>.NetworkCommandBaseDelegate {

        @Override
        protected String getResponseStatusImpl(String text) {
            try {
                // Only status "ok", in any letter case, counts as "200"; other statuses and
                // unparsable bodies become "-1".
                if ("ok".equalsIgnoreCase(new JSONObject(text).optString("status"))) {
                    return String.valueOf(HttpURLConnection.HTTP_OK);
                }
            } catch (JSONException e) {
                LOG.e("Error parsing response " + e);
            }
            return "-1";
        }

        @Override
        public CommandStatus<?> onError(NetworkCommand.Response response) {
            try {
                JSONObject json = new JSONObject(response.getText());
                // Example: {"status":"fail","error":"rate_limit","code_length":6,"wait":60} gives
                // ERROR_RATE_LIMIT with code 28 and a Result of 6 and 60. If code_length or wait
                // is missing, parseResult throws, the catch logs it, and the base handling below
                // decides.
                if ("rate_limit".equals(json.optString("error"))) {
                    return new AuthCommandStatus.ERROR_RATE_LIMIT(
                            new SendSmsError(ERROR_CODE_RATE_LIMIT, R.string.sms_code_request_failed), parseResult(json));
                }
                // Any other error field gives a plain ERROR; error_code is used when present and
                // 19 otherwise, so {"error":"x","error_code":5} yields code 5.
                if (json.has("error")) {
                    return new CommandStatus.ERROR<>(new SendSmsError(
                            json.optInt("error_code", ERROR_CODE_REQUEST_FAILED), R.string.sms_code_request_failed));
                }
            } catch (JSONException e) {
                LOG.e("Error parsing error response " + e);
            }
            // Bodies with no error field, or that are not JSON, fall back to the base delegate. An
            // ERROR from it is replaced by one carrying code 19 and the same string, and other
            // statuses pass through unchanged.
            CommandStatus<?> error = super.onError(response);
            return error instanceof CommandStatus.ERROR ? new CommandStatus.ERROR<>(
                    new SendSmsError(ERROR_CODE_REQUEST_FAILED, R.string.sms_code_request_failed)) : error;
        }

        @Override
        public CommandStatus<?> onFolderAccessDenied() {
            // Reported as a plain ERROR rather than through the base delegate's handling.
            return new CommandStatus.ERROR<>();
        }
    }

    public static class Params {

        @Param(method = HttpMethod.POST, name = "phone")
        private final String mPhone;

        @Param(method = HttpMethod.POST, name = "call")
        private final int mRequestCall;

        public Params(String phone, boolean requestCall) {
            mPhone = phone;
            // The boolean is posted as 1 or 0; true asks for the code by call.
            mRequestCall = requestCall ? 1 : 0;
        }
    }

    public static class Result {
        private final int codeSize;
        private final int waitTime;
        private final String normalizedPhone;

        public Result(int codeSize, int waitTime, String normalizedPhone) {
            this.codeSize = codeSize;
            this.waitTime = waitTime;
            this.normalizedPhone = normalizedPhone;
        }

        public int getCodeSize() {
            return codeSize;
        }

        /**
         * Seconds to wait before a new code can be asked for.
         */
        public int getWaitTime() {
            return waitTime;
        }

        public String getNormalizedPhone() {
            return normalizedPhone;
        }
    }

    /**
     * A refusal to send the code: the error code and the text to show for it.
     */
    public static class SendSmsError {
        private final int errorCode;
        @StringRes
        private final int errorString;

        public SendSmsError(int errorCode, @StringRes int errorString) {
            this.errorCode = errorCode;
            this.errorString = errorString;
        }

        public int getErrorCode() {
            return errorCode;
        }

        @StringRes
        public int getErrorString() {
            return errorString;
        }
    }
}
