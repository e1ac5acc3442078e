/*
 * Loads one message by id and parses its body with MailMessageContentParser. Two failure cases are
 * intercepted before the normal handling. A 404 response becomes NO_MSG for this id and login. A
 * 400 response whose body reports a folder that is not open marks that folder in the params'
 * FolderState and becomes FOLDER_ACCESS_DENIED. Any other status or error body falls through to
 * the Tornado handling, and a body that does not parse fails with a PostExecuteException after
 * being logged.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.MailMessageContentParser;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.TornadoResponseProcessor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads one message by id from api/v1/messages/message; the answer's "body" is the message (see
 * MailMessageContentParser). A message the server does not have (404) is NO_MSG; a folder that is
 * not opened is reported by a 400 {"body": {"folder": {"error": "not_open", "value": id}}}.
 */
@UrlPath(paths = {"api", "v1", "messages", "message"})
@LogConfig(logLevel = Level.I, logTag = "MailMessageRequestCommand")
public class MailMessageRequestCommand extends GetServerRequest<MailMessageRequestCommand.Params, MailMessageContent> {

    // Logs at the level set by the class's LogConfig; it is used only for parse failures.
    private static final Log LOG = Log.getLog(MailMessageRequestCommand.class);

    public MailMessageRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    // The delegate handles error bodies, while the response processor below handles bare HTTP
    // statuses; together they cover both ways the server reports a failure.
    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject jsonObject) {
                // Each step is null-checked, so an error body without "body" or "folder" goes to
                // the default handling instead of throwing.
                JSONObject body = jsonObject != null ? jsonObject.optJSONObject("body") : null;
                JSONObject folder = body != null ? body.optJSONObject("folder") : null;
                if (folder != null && "not_open".equals(folder.optString("error"))) {
                    // optLong gives 0 when "value" is missing or is not a number.
                    long folderId = folder.optLong("value");
                    // Writes into the FolderState held by the params, so anything that shares that
                    // object sees the folder as denied after this command returns.
                    getParams().getFolderState().markAccessDenied(folderId);
                    return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(folderId);
                }
                return super.onBadRequest(jsonObject);
            }
        };
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommandBaseDelegate delegate) {
        return new TornadoResponseProcessor(response, delegate) {
            @Override
            public CommandStatus<?> handleHttpStatus(int status) {
                // Only 404 is changed; the status carries the mail id and login so callers know
                // which message is gone.
                if (status == 404) {
                    return new MailCommandStatus.NO_MSG(new AccountAndIDParams<>(getParams().getMailId(), getParams().getLogin()));
                }
                return super.handleHttpStatus(status);
            }
        };
    }

    @Override
    protected MailMessageContent onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            // The parser gets the login and the context; every other check of the body is left to
            // it.
            return new MailMessageContentParser(getParams().getLogin(), getContext()).parse(body);
        } catch (JSONException e) {
            LOG.e("Unable to parse message", e);
            // Tags the failure with "json", unlike the other commands here, which wrap the
            // exception alone.
            throw new NetworkCommand.PostExecuteException("json", e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "id")
        private final String mMailId;

        /**
         * Sent as "reqmode": "bg" for background loads, otherwise "fg".
         */
        @Param(method = HttpMethod.GET, name = "reqmode", isRequired = true, alias = "getRegMode")
        private final RequestInitiator mRequestInitiator;

        /**
         * Sent as new_folders=1 while the new folders are on, so the message's folder is given in
         * their terms; left out otherwise.
         */
        @Param(method = HttpMethod.GET, name = "new_folders", isRequired = true, alias = "getNewFoldersQueryValue")
        private final boolean mNewFolderEnabled;

        public Params(MailboxContext mailboxContext, String mailId, RequestInitiator requestInitiator, boolean newFolderEnabled) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mMailId = mailId;
            mRequestInitiator = requestInitiator;
            mNewFolderEnabled = newFolderEnabled;
        }

        public String getMailId() {
            return mMailId;
        }

        public String getRegMode() {
            // Only BACKGROUND gives "bg". Any other initiator, including null, gives "fg", so the
            // required parameter always has a value.
            return RequestInitiator.BACKGROUND.equals(mRequestInitiator) ? "bg" : "fg";
        }

        public String getNewFoldersQueryValue() {
            // Returning null for the disabled case is what makes the parameter go unsent.
            return mNewFolderEnabled ? "1" : null;
        }

        /**
         * The initiator is not compared: a background and a foreground load of one message are
         * one request.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            // The mail id and the new-folders flag both count, so the same message asked for with
            // and without new folders is two separate requests.
            return mNewFolderEnabled == params.mNewFolderEnabled
                    && (mMailId != null ? mMailId.equals(params.mMailId) : params.mMailId == null);
        }

        @Override
        public int hashCode() {
            // Leaves out the initiator in the same way as equals, so that equal Params always hash
            // alike.
            int result = super.hashCode();
            result = 31 * result + (mMailId != null ? mMailId.hashCode() : 0);
            result = 31 * result + (mNewFolderEnabled ? 1 : 0);
            return result;
        }
    }
}
