/*
 * Base for registration commands whose JSON reply carries a cookie URL as a string in "body".
 * onPostExecuteRequest extracts that URL and passes it through convertCookieUrl. When a boolean
 * resource is set, convertCookieUrl rewrites the URL's scheme and authority to those of the
 * configured host.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "RegServerCookieRequest")
public abstract class RegServerCookieRequest<P> extends RegServerRequest<P, RegServerCookieRequest.Result> {

    private static final Log LOG = Log.getLog(RegServerCookieRequest.class);

    private static final String JSON_KEY_BODY = "body";

    public RegServerCookieRequest(Context context, P params) {
        super(context, params);
    }

    public RegServerCookieRequest(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    @NonNull
    @NotNull
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        Result result;
        try {
            JSONObject responseJson = new JSONObject(response.getText());
            // A reply without a "body" string, or text that is not JSON, throws JSONException,
            // which is reported as PostExecuteException.
            String body = responseJson.getString(JSON_KEY_BODY);

            result = new Result(convertCookieUrl(body));
        }catch (JSONException e) {
            LOG.e("Error parsing response " + e);
            throw new NetworkCommand.PostExecuteException(e);
        }
        return result;
    }

    // Optionally moves the cookie URL onto the scheme and authority of the configured host
    private String convertCookieUrl(String url) {
        boolean replaceHost =  getContext().getResources().getBoolean(ru.pelraro.Authenticator.R.bool.replace_cookie_url_host);
        if (replaceHost) {
            Uri uri = Uri.parse(url);
            Uri baseUri = getHostProvider().getUrlBuilder().build();
            return uri.buildUpon().scheme(baseUri.getScheme()).encodedAuthority(baseUri.getEncodedAuthority()).build().toString();
        } else {
            return url;
        }
    }

    public static class Result {
        private String mCookieUrl;

        public Result(String cookieUrl) {
            mCookieUrl = cookieUrl;
        }

        public String getCookieUrl() {
            return mCookieUrl;
        }
    }
}
