/*
 * Sends a GET with the client id, package and certificate fingerprint as query parameters; the
 * internal field of the JSON answer becomes the Boolean result.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Asks the auth server whether an app that wants to log in through the SDK is known, by its
 * client id, package and signing certificate. The result is true for the family's own apps and
 * false for known external ones; an unknown app gets an error answer.
 */
@UrlPath(paths = {"cgi-bin", "client_check"})
public class ClientCheckRequest extends SingleRequest<ClientCheckRequest.Params, Boolean> {

    public ClientCheckRequest(Context context, Params params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected Boolean onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A body that is not JSON, or lacks the internal field, throws JSONException, which
            // fails the command.
            return new JSONObject(response.getText()).getBoolean("internal");
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params {

        /**
         * GET params go in the query string, unlike the POST fields of the login requests.
         */
        @Param(method = HttpMethod.GET, name = "client_id")
        private final String mClientId;

        @Param(method = HttpMethod.GET, name = "package")
        private final String mPackageName;

        @Param(method = HttpMethod.GET, name = "fingerprint")
        private final String mFingerprint;

        public Params(String clientId, String packageName, String fingerprint) {
            mClientId = clientId;
            mPackageName = packageName;
            mFingerprint = fingerprint;
        }
    }
}
