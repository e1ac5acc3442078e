/*
 * Revokes a refresh token with a single POST whose only parameter is the token. It uses the
 * TORNADO authorization type, not the TORNADO_MPOP type the mailbox requests here use. Its params
 * are built from the token alone, with no mailbox context. Any response that reaches
 * post-processing becomes an empty result.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Logs an OAuth account out of the api/v1 server: its refresh token is posted to
 * api/v1/user/logout and so revoked. The request carries no account session.
 */
@UrlPath(paths = {"api", "v1", "user", "logout"})
@LogConfig(logLevel = Level.D, logTag = "TornadoLogoutRequestCommand")
public class TornadoLogoutRequestCommand extends PostServerRequest<TornadoLogoutRequestCommand.Params, EmptyResult> {

    public TornadoLogoutRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Nothing is read from the response body.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandBaseParams {

        /**
         * Nullable and without isRequired, unlike the other request params in these files, so a
         * null token can be passed in.
         */
        @Param(method = HttpMethod.POST, name = "refresh_token")
        @Nullable
        private final String mRefreshToken;

        public Params(@Nullable String refreshToken) {
            mRefreshToken = refreshToken;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Params params = (Params) o;
            // Equal when both tokens are null or the two strings are equal; unlike the mailbox
            // params, no superclass state is compared.
            return mRefreshToken != null ? mRefreshToken.equals(params.mRefreshToken) : params.mRefreshToken == null;
        }

        @Override
        public int hashCode() {
            // A null token hashes to 0, matching equals.
            return mRefreshToken != null ? mRefreshToken.hashCode() : 0;
        }
    }
}
