/*
 * Fetches the user's email from Google's oauth2/v1/userinfo endpoint and authorizes the call with
 * the token held in Params. After the request runs, onPostExecuteRequest passes the response to
 * parseEmailResponse. That method reads the "email" field of the JSON body and wraps it in a
 * GetEmailRequest.Result. Host settings come from the google_apis host provider entry, which is
 * marked disabled, hidden and not required.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HostProviderAnnotation;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@HostProviderAnnotation(key = "google_apis", title = "string/google_default_scheme", description = "string/google_api_default_host", enabled = false, visible = false, required = false)
@UrlPath(paths = { "oauth2", "v1", "userinfo" })
@LogConfig(logLevel = Level.V, logTag = "GoogleGetEmailRequest")
public class GoogleGetEmailRequest extends GetEmailRequest {

    private static final Log log = Log.getLog(GoogleGetEmailRequest.class);

    @Override
    @NonNull
    @NotNull
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return parseEmailResponse(response);
    }

    public GoogleGetEmailRequest(Context context, String token) {
        super(context, new Params(token));
    }

    @NonNull
    @NotNull
    protected GetEmailRequest.Result parseEmailResponse(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // The body must parse as a JSON object that has an "email" key. A malformed body or a
            // missing key raises JSONException here.
            JSONObject json = new JSONObject(response.getText());
            String email = json.getString("email");
            return new GetEmailRequest.Result(email);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Adds nothing to AuthorizationHeaderParams and only forwards the token to it.
    public static class Params extends AuthorizationHeaderParams {

        public Params(String token) {
            super(token);
        }
    }
}
