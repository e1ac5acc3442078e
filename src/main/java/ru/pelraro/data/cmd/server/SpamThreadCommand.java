/*
 * Marks mail threads as spam with a POST to the api/v1/m/threads/services/spam path, authorized
 * with the Tornado scheme. Request building and the thread list come from the inherited thread
 * POST request and params. This file adds only a verified flag, sent as a POST field.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Collection;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"api", "v1", "m", "threads", "services", "spam"})
@LogConfig(logLevel = Level.D, logTag = "SpamThread")
public class SpamThreadCommand extends ThreadPostServerRequest<SpamThreadCommand.Params> {

    private static final Log log = Log.getLog(SpamThreadCommand.class);

    public SpamThreadCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    public static class Params extends ThreadPostBaseParams {

        @Param(method = HttpMethod.POST, name = "verified")
        private final boolean mIsVerified;

        public Params(MailboxContext mailboxContext, Collection<MailThreadRepresentation> threadRepresentations) {
            // Defaults verified to false, so the verified field is sent as false whenever a caller
            // omits it.
            this(mailboxContext, false, threadRepresentations);
        }

        public Params(MailboxContext mailboxContext, boolean verified,  Collection<MailThreadRepresentation> threadRepresentations) {
            super(mailboxContext, threadRepresentations);
            mIsVerified = verified;
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Uses instanceof, so a subclass instance can compare equal here when the base fields
            // and the flag match.
            if (!(o instanceof Params)) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;
            if (mIsVerified != params.mIsVerified) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Mixes in the flag using the same 1231/1237 constants that Boolean.hashCode uses, so
            // params that are equal also hash alike. For example, verified true adds 1231 to 31
            // times the base hash.
            result = 31 * result + (mIsVerified ? 1231 : 1237);
            return result;
        }
    }
}
