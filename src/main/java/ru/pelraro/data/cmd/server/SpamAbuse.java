/*
 * Reports messages as spam through a request to the cgi-bin/spamabuse path. The request is built
 * from fixed GET and POST fields plus the message ids held by the base move-message params. The
 * response body is never read: post-processing always yields an empty result, and authorization
 * uses the legacy scheme.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"cgi-bin", "spamabuse"})
@LogConfig(logLevel = Level.I, logTag = "SpamAbuse")
public class SpamAbuse extends BaseMoveMessageRequest {

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    // Overridable hook that ignores the response and never throws, so a subclass can build a
    // richer result without changing onPostExecuteRequest.
    protected EmptyResult createEmptyResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return createEmptyResult(response);
    }

    public SpamAbuse(Context context, Params params) {
        super(context, params);
    }

    public static class Params extends BaseMoveMessageRequest.Params {
        /**
         * Three GET flags, each sent as the string "1". Because they are static constants, they
         * are the same for every request.
         */
        @Param(method = HttpMethod.GET, name = "ajax_call")
        private final static String AJAX_CALL = String.valueOf(1);
        @Param(method = HttpMethod.GET, name = "ajaxmode")
        private final static String AJAX_MODE = String.valueOf(1);
        @Param(method = HttpMethod.GET, name = "noredir")
        private final static String NO_REDIR = String.valueOf(1);

        /**
         * Unlike the other fields, this one is an instance field and gives no explicit name. Its
         * value is fixed, so it never makes two Params differ.
         */
        @Param(method = HttpMethod.POST)
        private final String folder = String.valueOf(500002);
        @Param(method = HttpMethod.POST, name = "spam")
        private final static String SPAM = "1";
        @Param(method = HttpMethod.POST, name = "confirm")
        private final static String CONFIRM = "on";
        @Param(method = HttpMethod.POST, name = "delorig")
        private final static String DELORIG = "N";
        @Param(method = HttpMethod.POST, name = "toblacklist")
        private final static String TOBLACKLIST = "";
        @Param(method = HttpMethod.POST, name = "spamabuse")
        private final static String SPAMABUSE = "1";

        /**
         * Message ids go to the base params unchanged; this class adds only the constant fields
         * above.
         */
        public Params(MailboxContext mailboxContext, String... ids) {
            super(mailboxContext, ids);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Comparing exact classes means a subclass instance never equals a plain Params, even
            // when it holds the same ids.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
