/*
 * Posts phone and code, lets SmsLoginDelegate turn the JSON status into "200" or "-1", and on
 * success reads the mailbox list and phone token into a Result. The delegate maps a failing body
 * to AuthCommandStatus.ERROR_INVALID_LOGIN; other failures keep the base handling.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
 * Logs in with a phone and the code sent to it. The answer lists the mailboxes linked to the
 * phone and a phone token that logs any of them in; a wrong code gives ERROR_INVALID_LOGIN.
 */
@UrlPath(paths = {"cgi-bin", "phone_auth", "login"})
@LogConfig(logLevel = Level.V, logTag = "SmsLogin")
public class SmsLogin extends PostRequest<SmsLogin.Params, SmsLogin.Result> {

    private static final Log LOG = Log.getLog(SmsLogin.class);

    public SmsLogin(Context context, HostProvider hostProvider, String phone, String code) {
        super(context, new Params(phone, code), hostProvider);
    }

    @NonNull
    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject json = new JSONObject(response.getText());
            List<String> emails = new ArrayList<>();
            // optJSONArray gives null when emails is missing or not an array, which leaves the
            // list empty instead of failing.
            JSONArray array = json.optJSONArray("emails");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Entries are copied in server order into a fresh ArrayList, which the Result
                    // keeps as it is.
                    emails.add(array.getString(i));
                }
            }
            // phone_token is required: without it the command fails even when emails were read,
            // while an empty email list with a token still succeeds.
            return new Result(emails, json.getString("phone_token"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommand.NetworkCommandBaseDelegate delegate) {
        return new JsonStatusResponseProcessor(response, delegate);
    }

    @Override
    protected NetworkCommand<Params, Result>.NetworkCommandBaseDelegate getCustomDelegate() {
        return new SmsLoginDelegate();
    }

    private class SmsLoginDelegate extends NetworkCommand<Params, Result>.NetworkCommandBaseDelegate {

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
            // A substring test on the raw body, so {"status":"fail"} from a wrong code becomes
            // ERROR_INVALID_LOGIN without parsing; other failures keep the base handling.
            if (response.getText().contains("fail")) {
                return new AuthCommandStatus.ERROR_INVALID_LOGIN<>();
            }
            return super.onError(response);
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

        @Param(method = HttpMethod.POST, name = "code")
        private final String mCode;

        /**
         * Phone and code are posted as given; the phone is not normalized here.
         */
        public Params(String phone, String code) {
            mPhone = phone;
            mCode = code;
        }
    }

    public static class Result {
        private final List<String> emails;
        private final String phoneToken;

        /**
         * The list is stored, not copied, so getEmails hands out the same list
         * onPostExecuteRequest filled.
         */
        public Result(List<String> emails, String phoneToken) {
            this.emails = emails;
            this.phoneToken = phoneToken;
        }

        /**
         * A list the caller may change.
         */
        public List<String> getEmails() {
            return emails;
        }

        public String getPhoneToken() {
            return phoneToken;
        }
    }
}
