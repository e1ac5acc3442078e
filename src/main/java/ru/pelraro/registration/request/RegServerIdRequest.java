/*
 * Turns the JSON reply of a signup request into a Result that holds the text under "body". The
 * base request class sends the request, and subclasses supply the params type, which must report
 * whether extended auth is wanted. A reply that is not JSON, or that has no "body", becomes a
 * PostExecuteException instead of a Result.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base for the signup calls that open a registration: the reply's "body" is the id of the pending
 * signup, which the confirmation steps send back with the code or captcha answer.
 */
@LogConfig(logLevel = Level.V, logTag = "RegServerIdRequest")
public abstract class RegServerIdRequest<P extends RegServerIdRequest.ExtendableAuthParams>
        extends RegServerRequest<P, RegServerIdRequest.Result> {

    private static final Log LOG = Log.getLog(RegServerIdRequest.class);

    private static final String JSON_KEY_BODY = "body";

    public RegServerIdRequest(Context context, P params) {
        super(context, params);
    }

    public RegServerIdRequest(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    @NonNull
    @NotNull
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject responseJson = new JSONObject(response.getText());
            // getString throws JSONException when "body" is absent, and the catch below turns that
            // into the failure, so no Result is built from a reply without an id.
            return new Result(responseJson.getString(JSON_KEY_BODY));
        } catch (JSONException e) {
            LOG.e("Error parsing response " + e);
            // The parse error travels on as the cause, and no partial Result is returned.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * Signup params that tell whether the signup asks for the extended result (OAuth tokens
     * instead of the session cookie).
     */
    public interface ExtendableAuthParams {
        boolean isExtendedAuth();
    }

    /**
     * An immutable holder for the pending signup's id, exactly as the server sent it.
     */
    public static class Result {
        private final String mId;

        public Result(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
