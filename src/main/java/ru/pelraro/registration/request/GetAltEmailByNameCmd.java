/*
 * Asks the registration host whether a user exists, sending the name and birthday JSON from
 * NameBirthdayParams plus an optional auth token. It builds a Result with an exists flag, an
 * email, the request's registration domain and a list of alternative strings. A successful reply
 * goes to onPostExecuteRequest, which parses a JSON body that is itself nested as a string. Status
 * and error replies go through GetAltEmailDelegate, which reads the "status" field and turns a
 * bad-request body into per-field ErrorValue entries via checkValues.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.JsonStatusResponseProcessor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The {phone} segment is bound to the Params field annotated as URL parameter "phone". That field
 * is empty unless an auth token was given, so the path ends either after "exists" or with a
 * literal "phone" segment.
 */
@UrlPath(paths = {"api", "v1", "user", "exists", "{phone}"})
@LogConfig(logLevel = Level.V, logTag = "GetAltEmailByNameCmd")
public class GetAltEmailByNameCmd<P extends GetAltEmailByNameCmd.Params> extends BaseRegRequest<P, GetAltEmailByNameCmd.Result> {

    private static final Log LOG = Log.getLog(GetAltEmailByNameCmd.class);

    public GetAltEmailByNameCmd(Context context, P params) {
        super(context, params, new PreferenceHostProvider(context,
                "registration",
                ru.pelraro.Authenticator.R.string.default_registration_host,
                ru.pelraro.Authenticator.R.string.preference_registration_host_title));
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi api, NetworkCommand<P, Result>.NetworkCommandBaseDelegate delegate) {
        return new JsonStatusResponseProcessor(response, delegate) {
        };
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new GetAltEmailDelegate();
    }

    @Override
    @NonNull
    @NotNull
    protected Result onPostExecuteRequest(Response response) throws PostExecuteException {
        // Expects a reply such as
        // {"email":"e","body":"{\"exists\":true,\"alternatives\":[\"x\",\"y\"]}"}, which yields
        // Result(true, "e", domain, [x, y]). A missing email, body or alternatives, or a body that
        // is not JSON, throws JSONException and becomes a PostExecuteException.
        Result result;
        try {
            JSONObject responseJson = new JSONObject(response.getText());

            String body = responseJson.getString("body");
            String email = responseJson.getString("email");

            // The body field holds JSON as a string, so it is parsed a second time here.
            JSONObject jsonBody = new JSONObject(body);
            List<String> alternatives = new ArrayList<>();
            JSONArray array = jsonBody.getJSONArray("alternatives");
            for (int i = 0; i < array.length(); i++) {
                alternatives.add(array.getString(i));
            }
            // optBoolean gives false when exists is absent or cannot be read as a boolean, so this
            // is the only inner field that may be left out.
            boolean exists = jsonBody.optBoolean("exists");
            // The domain comes from the request parameters, not from the reply.
            result = new Result(exists, email, ((Params) getParams()).getDomain(), alternatives);
        } catch (JSONException e) {
            LOG.e("Error parsing response " + e);
            throw new PostExecuteException(e);
        }
        return result;
    }

    public class GetAltEmailDelegate extends BaseRegDelegate {

        @Override
        protected String getResponseStatusImpl(String response) {
            try {
                // Reads the top-level "status" field; an unparseable reply or a missing field
                // returns "-1" instead of throwing.
                return new JSONObject(response).getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
                return "-1";
            }
        }

        @Override
        public CommandStatus<?> onBadRequest(JSONObject response) {
            try {
                // A bad request carries its field errors as a JSON string in "body", and they
                // become a BAD_REQUEST status holding the list from checkValues. Any parse
                // failure, including an error entry without an "error" key, falls back to a plain
                // ERROR.
                String body = response.getString("body");
                return new NetworkCommandStatus.BAD_REQUEST<List<ErrorValue>>(checkValues(body));
            } catch (JSONException e) {
                return new CommandStatus.ERROR();
            }
        }

        @Override
        public CommandStatus<?> onFolderAccessDenied() {
            return new CommandStatus.ERROR();
        }
    }

    // For {"name":{"error":"required"},"birthday":{"error":"invalid"},"x":1} this gives REQUIRED
    // for name and INVALID for birthday, with INVALID_END's message appended to the key. "x" is
    // skipped because its value is not an object, and error codes other than required and invalid
    // are also skipped. A nested object without "error" throws JSONException to the caller.
    protected List<ErrorValue> checkValues(String body) throws JSONException {
        List<ErrorValue> list = new ArrayList<ErrorValue>();
        JSONObject object = new JSONObject(body);
        for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
            String key = iter.next();
            if (object.get(key) instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) object.get(key);
                if (jsonObject.getString("error").equals("required")) {
                    list.add(new ErrorValue(ErrorStatus.REQUIRED, key));
                } else if (jsonObject.getString("error").equals("invalid")) {
                    list.add(new ErrorValue(ErrorStatus.INVALID, key + ErrorStatus.INVALID_END.getErrorMsg()));
                }
            }
        }
        return list;
    }

    public static class Params extends NameBirthdayParams {

        static final String URL_SEGMENT_PHONE = "phone";
        static final String PARAM_NAME_AUTH_TOKEN = "auth_token";

        @Param(method = HttpMethod.URL, name = URL_SEGMENT_PHONE)
        private String mPhonePath = "";

        @Param(method = HttpMethod.POST, name = PARAM_NAME_AUTH_TOKEN)
        private final String mAuthToken;
        private final String mDomain;

        public Params(AccountData accountData, String authToken) {
            super(accountData);
            mAuthToken = authToken;
            // Only a non-null token switches the path to the phone variant; an empty string still
            // counts as present.
            if(mAuthToken != null) {
                mPhonePath = URL_SEGMENT_PHONE;
            }
            mDomain = accountData.getRegistrationDomain();
        }

        public String getDomain() {
            return mDomain;
        }
    }

    public static class Result {

        private final boolean isEmailExist;
        private final String mEmail;
        private final String mDomain;
        private final List<String> mAlternatives;


        public Result(boolean isEmailExist, String email, String domain, List<String> alternatives) {
            this.isEmailExist = isEmailExist;
            mEmail = email;
            mDomain = domain;
            mAlternatives = alternatives;
        }

        public List<String> getAlternatives() {
            return mAlternatives;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getDomain() {
            return mDomain;
        }

        public boolean isEmailExist() {
            return isEmailExist;
        }
    }
}
