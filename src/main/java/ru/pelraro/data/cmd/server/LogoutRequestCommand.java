/*
 * Sends a logout request with the old API authorization type. The session comes from the token in
 * the params instead of being looked up for the account. The answer is not read: any response that
 * passes the normal handling becomes an EmptyResult. Params hold only the nullable token, so they
 * are not tied to a login or folder state.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.LegacyMpopSession;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Ends the web session of an account on the old API (cgi-bin/logout). The session is the Mpop
 * cookie the params carry, not one read for the account, so the request works while the account
 * is being removed; without a cookie the request goes out without one.
 */
@UrlPath(paths = {"cgi-bin", "logout"})
@LogConfig(logLevel = Level.D, logTag = "LogoutRequestCommand")
public class LogoutRequestCommand extends GetServerRequest<LogoutRequestCommand.Params, EmptyResult> {

    public LogoutRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // LEGACY_MPOP selects the old API, unlike the api/v1 commands in this package.
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    @Override
    protected void prepareAuthConnection(NetworkService service) {
        // The token is the only session applied. When it is null, nothing is added and the request
        // goes out unauthenticated.
        String token = getParams().getToken();
        if (token != null) {
            new LegacyMpopSession(token).applyToService(service);
        }
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The body is ignored, because a successful response is all the command needs.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandBaseParams {

        @Nullable
        private final String mToken;

        public Params(@Nullable String token) {
            mToken = token;
        }

        @Nullable
        public String getToken() {
            return mToken;
        }

        /**
         * Equality rests on the token alone and compares it null-safely, so two logouts with the
         * same token, or both without one, are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Params params = (Params) o;
            return mToken != null ? mToken.equals(params.mToken) : params.mToken == null;
        }

        @Override
        public int hashCode() {
            // Matches equals: a null token hashes to 0.
            return mToken != null ? mToken.hashCode() : 0;
        }
    }
}
