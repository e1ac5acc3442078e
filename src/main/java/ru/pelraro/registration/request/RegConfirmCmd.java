/*
 * Confirms a mobile signup by posting an auth token to the mobile confirm path, on top of the base
 * RegServerRequest parameters. It adds constant client=mobile and htmlencoded=false query
 * parameters. RegServerCookieRequest turns the reply into a cookie URL.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import androidx.annotation.Keep;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.registration.ui.AccountData;

@UrlPath(paths = {"api", "v1", "user", "signup", "mobile", "confirm"})
public class RegConfirmCmd extends RegServerCookieRequest<RegConfirmCmd.Params> {

    public RegConfirmCmd(Context context, AccountData accountData, String authToken) {
        super(context, new RegConfirmCmd.Params(context, accountData, authToken));
    }

    // Variant that takes the host provider from the caller.
    public RegConfirmCmd(Context context, AccountData accountData, String authToken, HostProvider hostProvider) {
        super(context, new RegConfirmCmd.Params(context, accountData, authToken), hostProvider);
    }

    public static class Params extends RegServerRequest.Params {

        private static final String PARAM_KEY_CLIENT = "client";
        private static final String PARAM_KEY_HTML_ENCODED = "htmlencoded";
        private static final String PARAM_KEY_AUTH_TOKEN = "auth_token";

        @Param(method = HttpMethod.GET, name = PARAM_KEY_CLIENT)
        @Keep
        private static final String CLIENT = "mobile";

        @Param(method = HttpMethod.GET, name = PARAM_KEY_HTML_ENCODED)
        @Keep
        private static final boolean HTML_ENCODED = false;

        @Param(method = HttpMethod.POST, name = PARAM_KEY_AUTH_TOKEN)
        private final String mAuthToken;

        public Params(Context context, AccountData accountData, String authToken) {
            super(context, accountData);
            // The token is stored as given and sent as auth_token.
            mAuthToken = authToken;
        }
    }
}
