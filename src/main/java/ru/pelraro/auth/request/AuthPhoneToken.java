/*
 * Sends the login and the phone token as POST fields to cgi-bin/phone_auth/token. The Param
 * annotations name the form fields, and getAuthResult turns the answer into a cookie or OAuth
 * tokens.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Logs a mailbox in with the phone token an SMS login gave; the answer is the session of the
 * mailbox.
 */
@UrlPath(paths = {"cgi-bin", "phone_auth", "token"})
public class AuthPhoneToken extends AuthorizeRequestCommand<AuthPhoneToken.Params, AuthorizeResult> {

    public AuthPhoneToken(Context context, HostProvider hostProvider, String login, String phoneToken) {
        super(context, new Params(login, phoneToken), hostProvider);
    }

    @NonNull
    @Override
    protected AuthorizeResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The same parsing as the other login requests: tokens when the OAuth login is on,
        // otherwise the session cookie; if that is missing the command fails.
        return getAuthResult(response);
    }

    public static class Params {

        /**
         * The field names are the form keys sent in the POST body; the object carries no logic.
         */
        @Param(method = HttpMethod.POST, name = "Login")
        private final String mLogin;

        @Param(method = HttpMethod.POST, name = "phone_token")
        private final String mPhoneToken;

        public Params(String login, String phoneToken) {
            mLogin = login;
            mPhoneToken = phoneToken;
        }
    }
}
